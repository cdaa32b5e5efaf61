/*
 * Stand-in for the Cocos2d-x engine's helper, which is not rebuilt here: only the members that
 * this project calls. The native calls into the game log what they receive.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxHelper {

    public static final String TAG = "Cocos2dxHelper";
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    /** Reads the engine's stored user defaults. */
    public static int getIntegerForKey(String key, int defaultValue) {
        return Cocos2dxActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void nativeSetUpBreakpadPath(String path) {
        Log.d(TAG, "nativeSetUpBreakpadPath " + path);
    }

    public static void notifyNetworkType(int type) {
        Log.d(TAG, "notifyNetworkType " + type);
    }
}
