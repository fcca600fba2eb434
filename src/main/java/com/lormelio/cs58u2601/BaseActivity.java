/*
 * Base for the game's host activity. onCreate fetches the wait layout, then creates a main-looper
 * Handler that passes every message to the subclass's checkUIMsg. It then builds the player and
 * calls initTanWan, in that order. The game is loaded only through enterGame, and only once
 * gameUrl is set; getGameUrl is the only method here that sets it. The subclass supplies the
 * button setup, the SDK setup and the UI message handling.
 */
package com.lormelio.cs58u2601;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.NativePlayer;

public abstract class BaseActivity extends Activity {
    protected static final String TAG = "MainActivity";
    protected Activity activity;
    protected Button btn_login;
    protected INativePlayer nativeAndroid;
    protected FrameLayout waitLayout;
    protected Handler waitHandler;
    /**
     * Read and cleared only by enterGame here: when true, the next enterGame first exits the
     * running game.
     */
    protected boolean isLogout;
    private String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // in the layout that the subclass set
        waitLayout = findViewById(R.id.wait_layout);
        // Bound to the main looper so that checkUIMsg always runs on the UI thread, even for
        // messages sent from background threads.
        waitHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkUIMsg(msg);
            }
        };
        // initialize runs first, so nativeAndroid already exists when initTanWan runs.
        initialize();
        initTanWan();
    }

    protected abstract void initButton();

    protected abstract void initTanWan();

    protected abstract void checkUIMsg(Message msg);

    /** The stand-in player is ready at once. */
    protected void initialize() {
        nativeAndroid = new NativePlayer();
        // Runs after the player exists and before enterGame, so the hook sees a non-null
        // nativeAndroid.
        setExternalInterfaces();
        onUpdateCompleted();
    }

    /**
     * Empty here, so the base class registers no interfaces; subclasses override it.
     */
    protected void setExternalInterfaces() {
    }

    protected void onUpdateCompleted() {
        // Reaches enterGame while gameUrl may still be null, in which case nothing is loaded.
        enterGame();
    }

    protected void getGameUrl() {
        gameUrl = getString(R.string.game_url);
        enterGame();
    }

    /**
     * A pending logout exits the current game before loading, and the flag is cleared so that a
     * second call does not exit again. For example, with isLogout true and the URL set, the player
     * sees exitGame and then loadGame.
     */
    protected void enterGame() {
        if (isLogout) {
            nativeAndroid.exitGame();
            isLogout = false;
        }
        if (gameUrl != null) {
            nativeAndroid.loadGame(gameUrl);
        }
    }
}
