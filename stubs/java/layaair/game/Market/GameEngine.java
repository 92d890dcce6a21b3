// Stand-in for the game engine (not rebuilt here): logs what it is given and shows the game URL in a plain view.
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

import java.util.HashMap;
import java.util.Map;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private String expansionPath;
    private TextView view;

    public GameEngine(Context context) {
        this.context = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        Log.i(TAG, "set_option: " + key + "=" + value);
        options.put(key, value);
    }

    @Override
    public void game_plugin_init(int value) {
        expansionPath = proxy == null ? null : proxy.getExpansionMainPath();
        Log.i(TAG, "init: " + value + ", expansion path: " + expansionPath);
    }

    @Override
    public View game_plugin_get_view() {
        if (view == null) {
            view = new TextView(context);
            // The engine renders no game here: the view is a plain TextView whose text is fixed on
            // the first call, so options or a path set later never show.
            view.setText("gameUrl: " + options.get("gameUrl") + "\nexpansion: " + expansionPath);
        }
        return view;
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "onDestory");
    }
}
