package com.cytania.game;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * What the engine asks of the app: the path of the expansion zip ("" for none).
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    private String expansionMainPath = "";

    public RuntimeProxy(Activity activity) {
    }

    public void setExpansionMainPath(String path) {
        expansionMainPath = path;
    }

    @Override
    public String getExpansionMainPath() {
        return expansionMainPath;
    }
}
