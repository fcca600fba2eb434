/*
 * Tells whether the default display has a cutout; below API 29, where Display.getCutout first
 * exists, it answers false without asking.
 */
package cn.sh;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class NotchScreenUtil {

    public static boolean checkNotchScreen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout() != null;
    }
}
