// Stand-in for the game engine's script bridge (the engine is not rebuilt here): logs each script instead of running it.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", "RunJS: " + script);
    }
}
