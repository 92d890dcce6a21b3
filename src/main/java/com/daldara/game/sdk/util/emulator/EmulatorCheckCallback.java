/*
 * Receives the joined build properties when EmulatorCheckUtil finds an emulator.
 */
package com.daldara.game.sdk.util.emulator;

public interface EmulatorCheckCallback {
    void findEmulator(String info);
}
