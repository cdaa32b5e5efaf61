/*
 * Registers HockeyApp update checks and Java and native crash reporting for one stored context.
 * init keeps a non-null context and registers the update manager. checkForCrashes then registers
 * crash reporting, points the cocos2d-x breakpad handler at the HockeyApp files directory and
 * hands stored dump files over. The update and native calls cast the context to Activity, so init
 * must receive an Activity.
 */
package com.zalbezo.fbhx.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.hockeyapp.android.Constants;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.NativeCrashManager;
import net.hockeyapp.android.UpdateManager;

import org.cocos2dx.lib.Cocos2dxHelper;

public class HockeyWrapper {
    
    private static String APP_ID = "00000000000000000000000000000000"; // placeholder: the app's own HockeyApp App ID goes here
    protected static Context mContext = null;

    public static void init(Context context) {
        if (context != null) {
            mContext = context;
            checkForUpdates();
        }
    }

    public static void initNative() {
        Log.d("TEST", "nativeSetUpBreakpadPath: " + Constants.FILES_PATH);
        Cocos2dxHelper.nativeSetUpBreakpadPath(Constants.FILES_PATH + "/");
        NativeCrashManager.handleDumpFiles((Activity) mContext, APP_ID);    
    }

    private static void checkForUpdates() {
        UpdateManager.register((Activity) mContext, APP_ID);
    }

    public static void unregisterManagers() {
        // Undoes the update registration made through init.
        UpdateManager.unregister();
    }

    public static void checkForCrashes() {
    	CrashManager.register(mContext, APP_ID);
    	Log.e("HockeyWrapper", "HockeyWrapper onStartSession");
    	initNative();
    }

}
