/*
 * Runs the game's activity and ties its lifecycle to crash reporting, the SDK plug-in and the
 * alarm receiver. On create, HockeyWrapper is set up before crashes are checked, and then the SDK
 * is started. Resume and pause signal the alarm receiver with START_GAME and EXIT_GAME. Destroy
 * shuts the SDK and the crash managers down before the superclass runs.
 */
package com.zalbezo.fbhx;

import android.content.Intent;
import android.os.Bundle;

import com.zalbezo.fbhx.analytics.HockeyWrapper;
import com.zalbezo.fbhx.plugin.Sdk;
import com.zalbezo.fbhx.push.Receivers.AlarmReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HockeyWrapper.init(this);
        HockeyWrapper.checkForCrashes();
        Sdk.initSdk(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping pushes before START_GAME clears a notification already shown and cancels the
        // scheduled alarms while the game is in front.
        AlarmReceiver.stopPush(this);
        sendAlarmBroadcast(AlarmReceiver.START_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the game schedules the alarms.
        sendAlarmBroadcast(AlarmReceiver.EXIT_GAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Sdk.onDestroy();
        HockeyWrapper.unregisterManagers();
        super.onDestroy();
    }

    private void sendAlarmBroadcast(int signal) {
        sendBroadcast(new Intent(AlarmReceiver.ALARM_ACTION).putExtra(AlarmReceiver.ALARM_EXTRA, signal));
    }
}
