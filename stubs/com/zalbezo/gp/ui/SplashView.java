/* Stand-in for the publisher SDK's splash screen (not rebuilt here): it only logs. */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.util.Log;

public class SplashView {

    public static void show(Activity activity) {
        Log.d("SplashView", "show");
    }
}
