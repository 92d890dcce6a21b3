/*
 * Declares the public class GlobalConst with no fields or methods.
 */
package com.cytania.game.common;

public class GlobalConst {
}
