/*
 * Resolves resource ids from a name and a type at run time, against one stored context.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * Looks up the app's resource ids by name. The application hands in its context at start.
 */
public class UtilResources {

    /**
     * Null until initResourcesContext runs; every getter needs it set first.
     */
    private static Context context;

    public static void initResourcesContext(Context appContext) {
        // Prefers the application context, so the static field doesn't keep an activity alive.
        context = appContext.getApplicationContext() == null ? appContext : appContext.getApplicationContext();
    }

    private static int get(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getStringId(String name) {
        return get(name, "string");
    }

    public static int getStyleId(String name) {
        return get(name, "style");
    }

    public static int getColorId(String name) {
        return get(name, "color");
    }

    public static int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public static int getAnimId(String name) {
        return get(name, "anim");
    }
}
