/* Stand-in for the publisher SDK's logger (not rebuilt here). */
package com.zalbezo.gp.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String msg) {
        Log.d("EyouSDK", msg);
    }
}
