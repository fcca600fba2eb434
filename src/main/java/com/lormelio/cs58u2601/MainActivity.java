/*
 * Hosts the game screen on a base activity and ties the union SDK's login, payment, role reporting
 * and lifecycle hooks to a JavaScript bridge. A successful login stores the uid and token, then
 * asks the base class for the game URL. When JS later reports loading_completed, those values go
 * back to JS as a login_name message. JS commands arrive as JSON on the jsToNative channel with a
 * cmd field and an optional body, and replies go out on nativeToJs. An SDK logout clears the user,
 * waits reStartTime milliseconds, reloads the game and asks for login again.
 */
package com.lormelio.cs58u2601;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.jiaozi.sdk.union.api.JzUnionSDK;
import com.jiaozi.sdk.union.api.OnLoginListener;
import com.jiaozi.sdk.union.api.OnLogoutListener;
import com.jiaozi.sdk.union.api.OnPayListener;
import com.jiaozi.sdk.union.api.PayInfo;
import com.jiaozi.sdk.union.api.RoleInfo;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private Bundle savedInstanceState;
    /**
     * Static handle to the most recently created instance, set in onCreate and used by the bridge
     * helpers that need a Context.
     */
    public static Context context;
    public EditText txt_name;
    public Button login_button;
    public ImageView iv_bar;
    public TextView txt_version;
    public TextView txt_tip;
    /**
     * Delay in milliseconds before the game reloads after an SDK logout. JS can change it with the
     * setRestartTime command; with the default, the reload runs half a second after logout.
     */
    private int reStartTime = 500;

    /**
     * Starts as the empty literal and is reset to it on logout; loading_completed checks it before
     * sending login data to JS.
     */
    private String userID = "";
    private String userToken;
    private String useName;
    private Boolean CloseGame = false;
    /**
     * Set in onUpdateCompleted and not read anywhere in this class.
     */
    private Boolean initCompleted = false;
    private Boolean canClickLogin = false;
    private int userIDxxx = 0;
    /**
     * One listener shared by the login button, onClickLogin, the first login in initJiaoZiSDK and
     * the re-login after a logout.
     */
    private final OnLoginListener mOnLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(Bundle bundle) {
            // Bundle.getString returns null for a missing key, so userID or userToken can end up
            // null here.
            String uid = bundle.getString("key_user_id");
            String token = bundle.getString("key_token");
            Log.i(TAG, "登陆成功 uid=" + uid);
            userID = uid;
            userToken = token;
            // The game URL is fetched only after a successful login, so the game never starts
            // loading without a uid.
            getGameUrl();
        }

        @Override
        public void onLoginFailed(String msg) {
            Log.i(TAG, "登陆失败:" + msg);
        }
    };

    /**
     * Makes the same login call as the button listener; being public and taking a View lets it
     * serve as a layout onClick target.
     */
    public void onClickLogin(View view) {
        JzUnionSDK.login(activity, mOnLoginListener);
    }

    /**
     * 支付结果回调
     */
    private final OnPayListener mOnPayListener = new OnPayListener() {
        @Override
        public void onPaySuccess(Bundle bundle) {
            // The SDK's order id is only logged; nothing is reported back to JS on success,
            // failure or cancel.
            Log.i(TAG, "支付成功，orderId->" + bundle.getString("key_order_id"));
        }

        @Override
        public void onPayFailed(String msg) {
            Log.i(TAG, "支付失败:" + msg);
        }

        @Override
        public void onPayCancel() {
            Log.i(TAG, "支付取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_yuanshen);
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Overwrites the static context on each creation, so it always points at the newest
        // instance.
        context = this;
        initButton();
    }

    @Override
    protected void initButton() {
        // 声明一个按钮
        btn_login = findViewById(R.id.login_button);
        // 给按钮控件添加点击事件，注意监听用内部父类指定
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JzUnionSDK.login(activity, mOnLoginListener);
            }
        });
    }

    @Override
    protected void initTanWan() {
        // The base class hook is used only to start the SDK setup.
        initJiaoZiSDK();
    }

    @Override
    protected void getGameUrl() {
        super.getGameUrl();
    }

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void onUpdateCompleted() {
        initCompleted = true;
        super.onUpdateCompleted();
    }

    @Override
    protected void checkUIMsg(Message msg) {
        // The switch has no cases, so every message that reaches this method is ignored.
        switch (msg.what) {

        }
    }

    /**
     * JS要调用Native，创建一对一映射，一个key，一个callback
     */
    @Override
    protected void setExternalInterfaces() {
        super.setExternalInterfaces();

        // Each message must be a JSON object with a cmd string. Bad JSON, a missing cmd or a
        // missing body field throws JSONException, which the outer catch logs and drops. An
        // unknown cmd matches no case and does nothing.
        nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String func = jsonObject.getString("cmd");
                    JSONObject option = new JSONObject();
                    JSONObject body = new JSONObject();
                    Log.i("setExternalInterfaces", jsonObject.toString());
                    switch (func) {
                        case "getPowerInfo":
                            String net = Utils.getNetWorkName(context);
                            // The reply body is put into option as a string, so JS gets a JSON
                            // text inside a JSON text and must parse twice.
                            body.put("power", Utils.getPowerInfo(context, activity));
                            body.put("netName", net);
                            body.put("netLevel", Utils.netLevel);
                            option.put("cmd", "setPowerInfo");
                            option.put("body", body.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", option.toString());
                            break;
                        case "openUrl"://打开网址
                            JSONObject openObject = jsonObject.getJSONObject("body");
                            String url = openObject.getString("url");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // Wrapping the intent in a chooser lets the user pick which app opens
                            // the link.
                            startActivity(Intent.createChooser(webIntent, "Browse with"));
                            break;
                        case "closeGame":
                            activity.finish();
                            // System.exit ends the process right away, so later lifecycle
                            // callbacks such as onDestroy may not get to run.
                            System.exit(0);
                            break;
                        case "reStartApp":
                            break;
                        case "reStartGame":
                            // Stops the running game before initialize starts it again.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                        case "nativePay":
                            final JSONObject payObj = jsonObject.getJSONObject("body");
                            // Payment takes two steps: this URL is requested first, and its JSON
                            // response must carry an id. That id is then used as the order id for
                            // the SDK payment, together with the original body.
                            String createPayOrderUrl = payObj.getString("url");
                            HttpManage.sendRequest(createPayOrderUrl, activity, new HttpManage.HttpCallbackListener() {
                                @Override
                                public void onFinish(String response) {
                                    try {
                                        JSONObject orderObj = new JSONObject(response);
                                        String payOrderId = orderObj.getString("id");
                                        pay(payObj, payOrderId);
                                    } catch (JSONException ex) {
                                        // If the response cannot be parsed or has no id, no
                                        // payment is started and JS is not told.
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                            break;
                        case "submitExtendData":
                            JSONObject dataObj = jsonObject.getJSONObject("body");
                            submitExtendData(dataObj);
                            break;
                        case "logout":
                            JzUnionSDK.logout(activity);
                            break;
                        case "showAgreement":
                            Log.e("showAgreement", "showAgreement");
                            break;
                        case "getNotchScreen":
                            option.put("cmd", "isNotchScreen");
                            // Unlike setPowerInfo, the body here is the helper's return value put
                            // in directly, not a stringified object.
                            option.put("body", NotchScreenUtil.checkNotchScreen(context));
                            nativeAndroid.callExternalInterface("nativeToJs", option.toString());
                            break;
                        case "setRestartTime":
                            JSONObject restartObj = jsonObject.getJSONObject("body");
                            // A missing or non-integer time throws and leaves the previous delay
                            // in place.
                            reStartTime = restartObj.getInt("time");
                            break;
                        case "loading_completed":
                            //No.1 移除加载页面
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            // Returns from the whole callback, so no login_name message is sent
                            // while the stored user is still the empty literal.
                            if (userID == "") {
                                return;
                            }
                            //No.2 发送用户名到JS
                            body.put("userID", String.valueOf(userID));
                            Log.i("userID", String.valueOf(userID));
                            // JS receives the token under the key userToke, so renaming the key
                            // changes the message JS reads.
                            body.put("userToke", userToken);
                            option.put("cmd", "login_name");
                            option.put("body", body.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", option.toString());
                            break;
                        case "removeWaitLayer":
                            //No.1 移除加载页面
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            // Also cancels every pending callback and message on the wait handler,
                            // so nothing queued there can act on the removed layer.
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                        case "copy":
                            JSONObject copyObj = jsonObject.getJSONObject("body");
                            String copyString = copyObj.getString("copyString");
                            // Body must have copyString; otherwise the exception skips the copy.
                            Utils.copyStr(copyString, context);
                            break;

                    }
                } catch (JSONException ex) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });

    }


    private void initJiaoZiSDK() {
        // Registered before JzUnionSDK.onCreate, so the listener is in place before the SDK starts
        // up.
        JzUnionSDK.setOnSdkLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogout(Bundle bundle) {
                Log.i(TAG, "SDK账号注销/切换");
                // Clearing the user stops a later loading_completed from resending the old
                // account's uid and token.
                userID = "";
                isLogout = true;
                enterGame();
                Log.i(TAG, String.valueOf(reStartTime));
                // The no-argument Handler posts to the calling thread's Looper, and the delay uses
                // reStartTime as it is at this moment.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //重新加载webView
                        isLogout = true;
                        getGameUrl();
                        //需要自行调用登录
                        JzUnionSDK.login(activity, mOnLoginListener);
                    }
                }, reStartTime);

            }
        });

        // The SDK's onCreate runs before the first login call below.
        JzUnionSDK.onCreate(activity);

        JzUnionSDK.login(activity, mOnLoginListener);
    }

    /**
     * 调起支付
     *
     * @param payObj
     * @param payOrderId
     */
    private void pay(JSONObject payObj, String payOrderId) throws JSONException {
        // All of price, serverId, serverName, roleId, roleName and roleLevel must be present;
        // price is read as an int. A missing or ill-typed key is logged and no payment is started.
        try {
            PayInfo payinfo = new PayInfo();
            payinfo.setOrderId(payOrderId);
            payinfo.setMoney(payObj.getInt("price"));
            payinfo.setServerId(payObj.getString("serverId"));
            payinfo.setServerName(payObj.getString("serverName"));
            payinfo.setRoleId(payObj.getString("roleId"));
            payinfo.setRoleName(payObj.getString("roleName"));
            payinfo.setRoleLevel(payObj.getString("roleLevel"));
            // The ext field carries the server order id as well as the order id field.
            payinfo.setExt(payOrderId);
            JzUnionSDK.pay(activity, payinfo, mOnPayListener);
        } catch (JSONException ex) {
            Log.i(TAG, ex.toString());
        }

    }

    private void submitExtendData(JSONObject dataObj) throws JSONException {
        try {
            // A missing or non-integer dataType is logged and nothing is reported.
            int dataType = dataObj.getInt("dataType");
            // Only data types 2 to 5 are reported to the SDK; any other value is silently ignored.
            if (dataType == 2 || dataType == 3 || dataType == 4 || dataType == 5) {
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setRoleId(getStringDefault(dataObj, "roleID", ""));
                roleInfo.setRoleName(getStringDefault(dataObj, "roleName", ""));
                roleInfo.setRoleLevel(getStringDefault(dataObj, "roleLevel", "0"));
                roleInfo.setServerId(getStringDefault(dataObj, "serverID", "0"));
                roleInfo.setServerName(getStringDefault(dataObj, "serverName", ""));
                roleInfo.setRolePower(getStringDefault(dataObj, "power", "0"));

                // 2..4 map to 1..3, 5 stays 5
                int type = dataType != 5 ? dataType - 1 : 5;
                // For example, dataType 3 is reported as type 2, and dataType 5 as type 5.
                roleInfo.setType(type);
                JzUnionSDK.reportRoleInfo(roleInfo);
            }
        } catch (JSONException ex) {
            Log.i(TAG, ex.toString());
        }

    }

    /**
     * Returns val when the key is absent, holds an empty string, or reads as the text null. For
     * example, {"roleLevel":""} gives "0" for roleLevel.
     */
    private String getStringDefault(JSONObject js, String key, String val) {
        String str = js.optString(key, val);
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            str = val;
        }
        return str;
    }

    /*--------以下部分为加州SDK内容----------*/

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook below runs the base handling first and then forwards the same event
        // to the SDK.
        JzUnionSDK.onStart(activity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JzUnionSDK.onRestart(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JzUnionSDK.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JzUnionSDK.onResume(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JzUnionSDK.onStop(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JzUnionSDK.onDestroy(activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JzUnionSDK.onNewIntent(activity, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JzUnionSDK.onBackPressed(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so screens the SDK started for a result get their answer back.
        JzUnionSDK.onActivityResult(activity, requestCode, resultCode, data);
    }


}
