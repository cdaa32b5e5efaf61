/*
 * Stand-in for the publisher's sign-in and billing SDK, which is not rebuilt here: only the
 * members that the plug-in calls. Sign-in is a guest account kept in this stand-in's own
 * preferences, which also hold the switches that the publisher's server would answer (all off
 * unless set there). The publisher's web pages are only logged, and billing always answers unpaid.
 */
package com.zalbezo.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;

import java.util.UUID;

public class EyouSDK {

    public static final String TAG = "EyouSDK";
    public static final String PREFS_NAME = "EyouSDK";

    private static final EyouSDK instance = new EyouSDK();

    public static void sdkInitialize(Activity activity) {
        Log.d(TAG, "sdkInitialize " + activity.getPackageName());
    }

    public static EyouSDK getInstance() {
        return instance;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Guest sign-in: the account id is made on first use and kept. */
    public void login(Activity activity, OnLoginListener listener) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onLoginFailed("no network");
            return;
        }
        SharedPreferences prefs = preferences(activity);
        String uid = prefs.getString("guest_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("guest_uid", uid).apply();
        }
        listener.onLoginSuccessful(uid);
    }

    public void setAutoLoginStauts(Context context, boolean autoLogin) {
        preferences(context).edit().putBoolean("auto_login", autoLogin).apply();
    }

    /** Stands in for the publisher's server: the switches are read from the preferences. */
    public void initEyouServiceInfo(Context context, String serverId, String roleId, String sdkUid,
            OnActiveListener listener) {
        Log.d(TAG, "initEyouServiceInfo " + serverId + " " + roleId + " " + sdkUid);
        SharedPreferences prefs = preferences(context);
        listener.onSuccess(prefs.getBoolean("fb_show", false), prefs.getBoolean("more_pay_show", false),
                prefs.getBoolean("fb_effect_show", false), prefs.getBoolean("eval_show", false));
    }

    public boolean isTWDCurrency(Context context) {
        return "TW".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    public void startForGift(Activity activity, String serverId, String roleId, String uid) {
        Log.d(TAG, "startForGift " + serverId + " " + roleId + " " + uid);
    }

    public void morePay(Activity activity, String serverId, String roleId, String uid, String extra) {
        Log.d(TAG, "morePay " + serverId + " " + roleId + " " + uid + " " + extra);
    }

    public void goGooglePlay(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** The billing stand-in: nothing is charged, so every order stays unpaid. */
    public void eyouPay(Activity activity, PayParam param) {
        Log.d(TAG, "eyouPay " + param.serverId + " " + param.roleid + " " + param.sdkuid + " " + param.product
                + " " + param.amount + " " + param.googleSku + " " + param.cpOrderId + " " + param.ctext + ": unpaid");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }
}
