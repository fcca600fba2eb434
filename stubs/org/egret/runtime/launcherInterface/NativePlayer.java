// Stand-in for the Egret runtime's player: runs no game; callFromJs plays the game's side.
package org.egret.runtime.launcherInterface;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativePlayer implements INativePlayer {
    private static final String TAG = "NativePlayer";
    private final Map<String, INativeInterface> interfaces = new HashMap<String, INativeInterface>();
    public final List<String> sent = new ArrayList<String>();

    @Override
    public void setExternalInterface(String name, INativeInterface callback) {
        interfaces.put(name, callback);
    }

    @Override
    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
        // Logged and kept in sent only; the Egret runtime passes it on to the game's script
        // instead.
        sent.add(message);
    }

    @Override
    public void loadGame(String url) {
        Log.i(TAG, "loadGame " + url);
    }

    @Override
    public void exitGame() {
        Log.i(TAG, "exitGame");
    }

    public void callFromJs(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
