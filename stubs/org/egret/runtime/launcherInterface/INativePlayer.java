// Stand-in for the Egret runtime's native player interface.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }

    void setExternalInterface(String name, INativeInterface callback);

    void callExternalInterface(String name, String message);

    void loadGame(String url);

    void exitGame();
}
