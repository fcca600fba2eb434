/*
 * Small device queries: the active network's type name together with its signal level, battery
 * percentage, and copying text to the clipboard. getNetWorkName returns only the name and leaves
 * the level in the static netLevel, so a caller reads netLevel right after that call; calls from
 * several threads would overwrite each other's level.
 */
package cn.sh;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class Utils {
    /** Signal level 0-4 of the network that getNetWorkName found. */
    public static int netLevel = 0;

    public static String getNetWorkName(Context context) {
        // Reset first, so "none", or a cellular network with no SignalStrength, reports 0 rather
        // than the previous call's level.
        netLevel = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Maps RSSI into 5 buckets, 0 to 4; with the signal at 50 percent the level is 0.5 ×
            // (5 − 1) = 2.
            netLevel = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
            return "WIFI";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength signal = tm.getSignalStrength();
        if (signal != null) {
            netLevel = signal.getLevel();
        }
        // For non-Wi-Fi connections the name is NetworkInfo's subtype name and the level comes
        // from the telephony signal strength, when one is available.
        return info.getSubtypeName();
    }

    public static int getPowerInfo(Context context, Activity activity) {
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a whole percentage, 0 to 100.
        return battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static void copyStr(String str, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "copy" is only the clip's label; readers of the clip get str as its plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", str));
    }
}
