// Stand-in for the JiaoZi union SDK (sign-in and billing service).
package com.jiaozi.sdk.union.api;

import android.os.Bundle;

public interface OnLoginListener {
    void onLoginSuccess(Bundle bundle);

    void onLoginFailed(String msg);
}
