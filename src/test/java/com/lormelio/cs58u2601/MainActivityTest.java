/*
 * Robolectric tests that drive MainActivity through the channel the game uses. Each test writes
 * JSON to the "jsToNative" interface of the NativePlayer in nativeAndroid, then checks the replies
 * sent on "nativeToJs", the views, the system services and the log lines tagged by the SDK, the
 * player and the activity. setUp builds and resumes a fresh activity for every test, so every test
 * begins after the sign-in that creation starts. Replies made in posted tasks need the main looper
 * idled. Replies that wait on HTTP also need real time, so they use RunMainActivity.idle.
 */
package com.lormelio.cs58u2601;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.DisplayCutout;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so that sdkFollowsLifecycle can step the same activity through its later lifecycle
     * states.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** JSON written with ' for ". */
    private static String q(String json) {
        // For example, {'cmd':'copy'} becomes {"cmd":"copy"}, so values written this way cannot
        // contain an apostrophe.
        return json.replace('\'', '"');
    }

    /** Sends a message as the game does; returns what native sent on "nativeToJs" for it. */
    private List<String> send(String message) {
        NativePlayer player = (NativePlayer) activity.nativeAndroid;
        // The returned list is the player's live list and is cleared here, so a caller must read a
        // reply before the next send.
        player.sent.clear();
        player.callFromJs("jsToNative", q(message));
        // Runs posted main-looper work, such as the deferred login callback, so that replies
        // produced there are included.
        shadowOf(getMainLooper()).idle();
        return player.sent;
    }

    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each entry ends with a newline, so "name\n" matches a whole message that ends with
            // name.
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static int count(String text, String part) {
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences: "a x b x" split on "x" gives three pieces, so the count is 2. part is a
        // regular expression, which is fine for the plain words used here.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void startShowsLayoutCreatesSdkAndSignsIn() {
        assertTrue(activity.findViewById(R.id.login_button).isShown());
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());
        // The SDK logs onCreate, then the first sign-in as "login guest1".
        assertTrue(log("JzUnionSDK").startsWith("onCreate\nlogin guest"));
        assertTrue(log("NativePlayer").contains("loadGame " + activity.getString(R.string.game_url)));
    }

    @Test
    public void loginButtonAndOnClickLoginSignInAgain() {
        activity.btn_login.performClick();
        activity.onClickLogin(null);
        shadowOf(getMainLooper()).idle();
        // One sign-in at start plus one each from the button and onClickLogin gives 3, and every
        // sign-in loads the game again.
        assertEquals(3, count(log("JzUnionSDK"), "login guest"));
        assertEquals(3, count(log("NativePlayer"), "loadGame"));
    }

    @Test
    public void loadingCompletedHidesWaitLayerAndSendsLoginName() throws Exception {
        // A pending what=1 message lets the later hasMessages check prove that loading_completed
        // removes it.
        activity.waitHandler.sendEmptyMessageDelayed(1, 1000);
        JSONObject reply = new JSONObject(send("{'cmd':'loading_completed'}").get(0));
        assertEquals(0, activity.waitLayout.getChildCount());
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        assertFalse(activity.waitHandler.hasMessages(1));
        assertEquals("login_name", reply.getString("cmd"));
        JSONObject body = new JSONObject(reply.getString("body"));
        // The userID sent to the game must be the uid that MainActivity logged on sign-in.
        assertTrue(log("MainActivity").contains("uid=" + body.getString("userID")));
        // 36 is the length of a UUID string, 32 hex digits plus 4 hyphens, which is the token form
        // the SDK hands out.
        assertEquals(36, body.getString("userToke").length());
    }

    @Test
    public void removeWaitLayerHidesIt() {
        send("{'cmd':'removeWaitLayer'}");
        assertEquals(0, activity.waitLayout.getChildCount());
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
    }

    @Test
    public void getPowerInfoOnWifiAndWithoutConnection() throws Exception {
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        JSONObject reply = new JSONObject(send("{'cmd':'getPowerInfo'}").get(0));
        assertEquals("setPowerInfo", reply.getString("cmd"));
        // The body is compared as a string, so the key order power, netName, netLevel is part of
        // what is checked.
        assertEquals(q("{'power':77,'netName':'WIFI','netLevel':2}"), reply.getString("body"));
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the name is "none" and the level falls back to 0; the body is a
        // JSON string nested in the reply, so its quotes appear there as \".
        assertTrue(send("{'cmd':'getPowerInfo'}").get(0).contains("none\\\",\\\"netLevel\\\":0"));
    }

    @Test
    public void getNotchScreenWithAndWithoutCutout() {
        // Robolectric's default display has no cutout, so the first answer is false.
        assertEquals(q("{'cmd':'isNotchScreen','body':false}"), send("{'cmd':'getNotchScreen'}").get(0));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        assertEquals(q("{'cmd':'isNotchScreen','body':true}"), send("{'cmd':'getNotchScreen'}").get(0));
    }

    @Test
    public void openUrlStartsChooser() {
        send("{'cmd':'openUrl','body':{'url':'http://example.org/a'}}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The URL is not opened directly: it travels as the ACTION_VIEW intent wrapped inside a
        // chooser.
        assertEquals("Browse with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/a", view.getDataString());
    }

    @Test
    public void copyFillsClipboard() {
        send("{'cmd':'copy','body':{'copyString':'abc'}}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Serves /order with an id, other paths without, /fail with status 500; sends a pay for each path. */
    private String pay(String... paths) throws Exception {
        // Port 0 lets the system pick a free port, read back when each request URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] answer = q(path.equals("/order") ? "{'id':'o42'}" : "{'x':1}").getBytes("UTF-8");
                exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        try {
            for (String path : paths) {
                // Leaving out the price key makes "/noprice" test a payment request that has no
                // amount.
                String price = path.equals("/noprice") ? "" : "'price':6,";
                send("{'cmd':'nativePay','body':{'url':'http://127.0.0.1:" + server.getAddress().getPort() + path
                        + "'," + price + "'serverId':'s1','serverName':'S','roleId':'r1','roleName':'A','roleLevel':'9'}}");
                // HttpManage answers from its own thread over a real socket, so plain looper
                // idling could run before the answer is posted.
                RunMainActivity.idle();
            }
        } finally {
            server.stop(0);
        }
        return log("JzUnionSDK");
    }

    @Test
    public void nativePayHandsOrderToSdkWhichAnswersUnpaid() throws Exception {
        // The order id from the server's answer is used as both orderId and ext, and price 6
        // becomes money=6.
        assertTrue(pay("/order").contains("pay orderId=o42 money=6 server=s1/S role=r1/A/9 ext=o42"));
        // The SDK's failure text "unpaid" is expected in MainActivity's log.
        assertTrue(log("MainActivity").contains("支付失败:unpaid"));
    }

    @Test
    public void nativePayWithoutIdPriceOrAnswerStartsNoPayment() throws Exception {
        // No id in the answer, status 500 (which reaches onError), and no price: none of these may
        // reach the SDK's pay.
        assertFalse(pay("/noid", "/fail", "/noprice").contains("pay "));
    }

    @Test
    public void submitExtendDataMapsTypesAndDefaults() {
        // The body mixes an empty roleName, a JSON null roleLevel and the string "null" as
        // serverID in order to exercise the defaults.
        for (int dataType = 1; dataType <= 6; dataType++) {
            send("{'cmd':'submitExtendData','body':{'dataType':" + dataType
                    + ",'roleID':'r1','roleName':'','roleLevel':null,'serverID':'null','serverName':'S'}}");
        }
        String log = log("JzUnionSDK");
        // Six data types give exactly four reports, with types 1, 2, 3 and 5. A null level and a
        // "null" serverID both become 0, the empty name stays empty, power defaults to 0, and the
        // trailing newline pins power=0 as the whole value.
        assertEquals(4, count(log, "reportRoleInfo"));
        for (int type : new int[] {1, 2, 3, 5}) {
            assertTrue(log.contains("reportRoleInfo type=" + type + " role=r1//0 server=0/S power=0\n"));
        }
    }

    @Test
    public void logoutReentersGameThenSignsInAgain() throws Exception {
        send("{'cmd':'logout'}");
        assertEquals(1, count(log("NativePlayer"), "exitGame"));
        // Right after logout, loading_completed must send no login_name.
        assertTrue(send("{'cmd':'loading_completed'}").isEmpty());
        // After 500 ms of looper time the game has been exited a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, count(log("NativePlayer"), "exitGame"));
        String reply = send("{'cmd':'loading_completed'}").get(0);
        JSONObject body = new JSONObject(new JSONObject(reply).getString("body"));
        assertTrue(log("MainActivity").endsWith("uid=" + body.getString("userID") + "\n"));
        // The sign-in success line appears twice, once at start and once after logout, and the
        // newest uid is both the one logged last and the one sent to the game.
        assertEquals(2, count(log("MainActivity"), "登陆成功"));
    }

    @Test
    public void setRestartTimeDelaysSignIn() {
        send("{'cmd':'setRestartTime','body':{'time':3000}}");
        send("{'cmd':'logout'}");
        // With the restart time set to 3000 ms, nothing has signed in again at 2999 ms, but the
        // second sign-in has run at 3000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(1, count(log("JzUnionSDK"), "login guest"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, count(log("JzUnionSDK"), "login guest"));
    }

    @Test
    public void reStartGameMakesNewPlayerAndLoadsGame() {
        Object old = activity.nativeAndroid;
        send("{'cmd':'reStartGame'}");
        // send reads nativeAndroid afresh, so the later getNotchScreen goes to the new player, and
        // its single reply shows the new player's interfaces are registered.
        assertNotSame(old, activity.nativeAndroid);
        assertTrue(log("NativePlayer").endsWith("exitGame\nloadGame " + activity.getString(R.string.game_url) + "\n"));
        assertEquals(1, send("{'cmd':'getNotchScreen'}").size());
    }

    @Test
    public void closeGameFinishesAndExits() {
        // Turns System.exit into an exception so the test JVM survives; the empty checkPermission
        // overrides allow everything else, including removing the manager in finally. This needs a
        // JVM that allows installing a SecurityManager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }
        });
        try {
            send("{'cmd':'closeGame'}");
            // Reached only when closeGame did not call System.exit.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The activity must have called finish before it exited.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkFollowsLifecycle() {
        // Steps the activity through every lifecycle callback that MainActivity forwards to the
        // SDK, and the following lines cover the ones the controller does not call.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        String log = log("JzUnionSDK");
        for (String name : new String[] {"onStart", "onRestart", "onPause", "onResume", "onStop", "onNewIntent",
                "onActivityResult", "onBackPressed", "onDestroy"}) {
            // Each callback's name must appear as a whole log line.
            assertTrue(name, log.contains(name + "\n"));
        }
    }

    @Test
    public void otherAndMalformedMessages() {
        assertTrue(send("{'cmd':'showAgreement'}").isEmpty());
        // showAgreement sends no reply and logs only under its own tag.
        assertEquals("showAgreement\n", log("showAgreement"));
        assertTrue(send("{'cmd':'reStartApp'}").isEmpty());
        assertTrue(send("{'cmd':'unknown'}").isEmpty());
        // Known commands that send no reply, and unknown commands, are not analysis failures.
        assertFalse(log("MainActivity").contains("failed"));
        send("{'body':{}}");
        send("{'cmd':'copy'}");
        // A message without cmd and a copy without body each log one analysis failure, giving 2.
        assertEquals(2, count(log("MainActivity"), "onState message failed to analyze"));
    }
}
