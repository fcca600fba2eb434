// Stand-in for the JiaoZi union SDK (sign-in and billing service): signs in a new guest at each login and never
// takes a payment.
package com.jiaozi.sdk.union.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class JzUnionSDK {
    private static final String TAG = "JzUnionSDK";
    private static OnLogoutListener logoutListener;
    private static int guests;

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void login(Activity activity, final OnLoginListener listener) {
        final Bundle bundle = new Bundle();
        bundle.putString("key_user_id", "guest" + (++guests));
        bundle.putString("key_token", UUID.randomUUID().toString());
        Log.i(TAG, "login " + bundle.getString("key_user_id"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(bundle);
            }
        });
    }

    public static void setOnSdkLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    public static void logout(Activity activity) {
        Log.i(TAG, "logout");
        logoutListener.onLogout(new Bundle());
    }

    public static void pay(Activity activity, PayInfo payInfo, OnPayListener listener) {
        Log.i(TAG, "pay " + payInfo);
        listener.onPayFailed("unpaid: no billing service");
    }

    public static void reportRoleInfo(RoleInfo roleInfo) {
        Log.i(TAG, "reportRoleInfo " + roleInfo);
    }

    public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }
    public static void onRestart(Activity activity) { Log.i(TAG, "onRestart"); }
    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }
    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }
    public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }
    public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }
    public static void onNewIntent(Activity activity, Intent intent) { Log.i(TAG, "onNewIntent"); }
    public static void onBackPressed(Activity activity) { Log.i(TAG, "onBackPressed"); }

    public static void onActivityResult(Activity activity, int request, int result, Intent data) {
        Log.i(TAG, "onActivityResult");
    }
}
