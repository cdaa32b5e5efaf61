/*
 * Checks under Robolectric that launching, resuming, pausing and ending AppActivity reach the SDK,
 * the engine's breakpad setup and the alarm receiver. The results are read from logged messages
 * and from the shadowed notification and alarm services.
 */
package com.zalbezo.fbhx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalbezo.fbhx.push.Receivers.AlarmReceiver;
import com.zalbezo.gp.EyouSDK;

import net.hockeyapp.android.Constants;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchSetsEachPartGoing() {
        ActivityController<AppActivity> game = Game.launch();
        AppActivity activity = game.get();

        // The SDK and Cocos2dxHelper log each call they get, so these log lines show that
        // sdkInitialize got the package name and that the breakpad path was set to HockeyApp's
        // files folder.
        assertTrue(Game.logged(EyouSDK.TAG).contains("sdkInitialize com.zalbezo.fbhx"));
        assertTrue(Game.logged(Cocos2dxHelper.TAG).contains("nativeSetUpBreakpadPath " + Constants.FILES_PATH + "/"));

        // START_GAME was sent on resume: an alarm's notification stays away while the game runs.
        activity.sendBroadcast(new Intent(AlarmReceiver.ALARM_ACTION)
                .putExtra(AlarmReceiver.ALARM_EXTRA, AlarmReceiver.NOTIFICATION).putExtra(AlarmReceiver.SHOW_TYPE, 1));
        Game.idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver's notification is looked up at id 0, and null there means nothing was
        // posted.
        assertNull(shadowOf(notifications).getNotification(0));

        game.pause();
        Game.idle();
        // Types 1, 2, 6, 7 and 8 keep fixed times; the others wait for the game's stored seconds.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Five is the count of those fixed-time types, because this test writes no stored seconds
        // and so no other type is scheduled.
        assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void activityResultAndDestroyReachTheSdk() {
        ActivityController<AppActivity> game = Game.launch();
        // Request code 9 with RESULT_OK and no data is passed straight on, and the SDK logs it as
        // "9 -1 null" because RESULT_OK is -1.
        game.get().onActivityResult(9, Activity.RESULT_OK, null);
        // Pausing and stopping before destroy walks the lifecycle in Android's order, so onDestroy
        // runs and reaches Sdk.onDestroy.
        game.pause().stop().destroy();

        assertTrue(Game.logged(EyouSDK.TAG).contains("onActivityResult 9 -1 null"));
        assertTrue(Game.logged(EyouSDK.TAG).contains("onDestroy"));
    }
}
