/*
 * A manual driver that checks nothing. It starts MainActivity under Robolectric, echoes all log
 * output to standard output, and sends each line of the file named by the js property to
 * "jsToNative" as one message. After each line it lets the main looper run, so replies and timed
 * work appear in order. Its idle method is also what MainActivityTest uses to wait for HTTP
 * answers.
 */
package com.lormelio.cs58u2601;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start: mvn -q test -Dtest=RunMainActivity -Djs=FILE sends each line of FILE to "jsToNative"; the log shows
 * what native does and sends back on "nativeToJs".
 */
@RunWith(RobolectricTestRunner.class)
public class RunMainActivity {

    @Test
    public void run() throws Exception {
        // Set before setup, so the log lines written during onCreate are echoed too.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Each line must already be complete JSON with double quotes, since no apostrophe
        // translation is done here; without -Djs, Paths.get receives null and the run fails before
        // sending anything.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("js")))) {
            ((NativePlayer) activity.nativeAndroid).callFromJs("jsToNative", line);
            idle();
        }
        // Running the rest of the lifecycle makes the SDK's teardown lines appear in the output.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper for a few seconds of its time, with real time for HTTP answers. */
    static void idle() throws InterruptedException {
        // 40 rounds advance the looper 4 seconds of its own time, while the sleeps give background
        // threads at least 1 second of real time to post their answers before each round runs.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
