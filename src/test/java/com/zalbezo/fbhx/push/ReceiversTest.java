/*
 * Tests AlarmReceiver's scheduling and notifications by driving AppActivity's resume and pause
 * under a fixed Asia/Shanghai default time zone, which leave() restores. Each alarmsOnLeaving call
 * sets the clock and pauses, so EXIT_GAME schedules the alarms. It then maps each alarm's
 * SHOW_TYPE to its local trigger time and resumes, so START_GAME cancels the alarms before the
 * next case. fire() sends a scheduled alarm's PendingIntent, and sendNotification() broadcasts a
 * NOTIFICATION signal directly.
 */
package com.zalbezo.fbhx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.zalbezo.fbhx.AppActivity;
import com.zalbezo.fbhx.Game;
import com.zalbezo.fbhx.R;
import com.zalbezo.fbhx.push.Receivers.AlarmReceiver;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The receivers as AppActivity drives them: START_GAME on resume, EXIT_GAME on pause. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zalbezo.fbhx.push")
public class ReceiversTest {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private TimeZone timeZone;
    private ActivityController<AppActivity> game;
    private AppActivity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launch() {
        timeZone = TimeZone.getDefault();
        // Alarm times are compared below as local times in ZONE, so the default zone is set to
        // match, and the previous zone is kept for leave().
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
        game = Game.launch();
        activity = game.get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void leave() {
        game.pause().stop().destroy();
        TimeZone.setDefault(timeZone);
    }

    private void leaveAt(String localTime) {
        // Sets the shadowed wall clock to the given local time in ZONE before pausing, so
        // scheduling starts from that moment.
        SystemClock.setCurrentTimeMillis(LocalDateTime.parse(localTime).atZone(ZONE).toInstant().toEpochMilli());
        game.pause();
        Game.idle();
    }

    /** Leaves the game at a local time, returns each type's alarm time, and comes back. */
    private Map<Integer, String> alarmsOnLeaving(String localTime) {
        leaveAt(localTime);
        Map<Integer, String> due = new HashMap<Integer, String>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            int type = shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.SHOW_TYPE, 0);
            // Each trigger time is turned back into a local time string in ZONE; a second alarm of
            // the same type would overwrite the first in the map.
            due.put(type, LocalDateTime.ofInstant(Instant.ofEpochMilli(alarm.triggerAtTime), ZONE).toString());
        }
        // Resuming sends START_GAME, which cancels every alarm, so each call starts from an empty
        // schedule.
        game.resume();
        Game.idle();
        return due;
    }

    private void fire(int showType) throws PendingIntent.CanceledException {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.SHOW_TYPE, 0) == showType) {
                // Sending the PendingIntent delivers its saved broadcast the way a due alarm
                // would, and the idle that follows lets the receiver run.
                alarm.operation.send();
            }
        }
        Game.idle();
    }

    private void sendNotification(int showType) {
        activity.sendBroadcast(new Intent(AlarmReceiver.ALARM_ACTION)
                .putExtra(AlarmReceiver.ALARM_EXTRA, AlarmReceiver.NOTIFICATION).putExtra(AlarmReceiver.SHOW_TYPE, showType));
        Game.idle();
    }

    @Test
    public void noNotificationWhileTheGameRuns() {
        // The resume during launch already sent START_GAME, so this NOTIFICATION signal posts
        // nothing.
        sendNotification(1);
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void dailyRules() {
        Map<Integer, String> due = alarmsOnLeaving("2027-01-04T13:00");
        // Leaving at 13:00 gives type 1 at 15:00, type 8 at 19:00 and type 2 at 20:25, all on the
        // same day.
        assertEquals("2027-01-04T20:25", due.get(2));
        assertEquals("2027-01-04T15:00", due.get(1));
        assertEquals("2027-01-04T19:00", due.get(8));

        due = alarmsOnLeaving("2027-01-04T15:10");
        // Leaving at 15:10, after 15:00, moves type 1 to 15:00 on the next day.
        assertEquals("2027-01-05T15:00", due.get(1));

        due = alarmsOnLeaving("2027-01-04T20:40");
        // At 20:40 both daily times of type 2 have passed, so it goes to 12:25 the next day; at
        // 13:00, with 12:25 passed, it took 20:25.
        assertEquals("2027-01-05T12:25", due.get(2));
        assertEquals("2027-01-05T19:00", due.get(8));
    }

    @Test
    public void weekdayRules() {
        // 2027-01-05 is a Tuesday.
        Map<Integer, String> due = alarmsOnLeaving("2027-01-05T21:00");
        assertEquals("2027-01-05T21:05", due.get(7));
        // On Tuesday at 21:00, type 7 is due at 21:05 that evening, while type 6 skips Tuesday and
        // waits for Wednesday.
        assertEquals("2027-01-06T21:05", due.get(6));

        due = alarmsOnLeaving("2027-01-06T21:10");
        assertEquals("2027-01-07T21:05", due.get(7));
        // Across these cases type 6 lands only on Wednesdays and Saturdays at 21:05; after
        // Wednesday 21:10 the next one is Saturday.
        assertEquals("2027-01-09T21:05", due.get(6));

        due = alarmsOnLeaving("2027-01-08T12:00");
        // Friday at noon still goes to the next Tuesday, so type 7 skips Friday through Monday;
        // the cases here place it on Tuesday and Thursday.
        assertEquals("2027-01-12T21:05", due.get(7));

        due = alarmsOnLeaving("2027-01-09T22:00");
        assertEquals("2027-01-12T21:05", due.get(7));
        assertEquals("2027-01-13T21:05", due.get(6));
    }

    @Test
    public void storedSecondsRule() {
        Map<Integer, String> due = alarmsOnLeaving("2027-01-04T10:00:30");
        // While Adventure_times is not stored, type 3 gets no alarm at all.
        assertFalse(due.containsKey(3));

        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("Adventure_times", 7200).commit();
        due = alarmsOnLeaving("2027-01-04T11:00:30");
        // With Adventure_times at 7200 seconds, type 3 fires two hours after leaving, seconds
        // included: 11:00:30 becomes 13:00:30.
        assertEquals("2027-01-04T13:00:30", due.get(3));
    }

    @Test
    public void firedAlarmShowsItsNotification() throws Exception {
        leaveAt("2027-01-04T13:00");
        sendNotification(12);
        // Pausing alone does not make a NOTIFICATION signal of type 12 post anything, while the
        // fired type 2 alarm below does.
        assertNull(shadowOf(notifications).getNotification(0));

        fire(2);
        Notification notification = shadowOf(notifications).getNotification(0);
        // Type 2 maps to R.string.notification2, and 0xff00ff00 is opaque green in ARGB.
        assertEquals(activity.getString(R.string.notification2), shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.icon);
        assertEquals(0xff00ff00, notification.ledARGB);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void stopPushClearsTheNotificationAndCancelsEveryAlarm() throws Exception {
        leaveAt("2027-01-04T13:00");
        fire(1);
        // The count stays five after firing, so the fired alarm is still listed until stopPush
        // cancels it.
        assertEquals(5, shadowOf(alarms).getScheduledAlarms().size());

        game.resume();
        Game.idle();
        // Resume's stopPush removes the posted notification and also cancels all five alarms.
        assertNull(shadowOf(notifications).getNotification(0));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void connectivityChangeTellsTheEngineTheNetworkType() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(change);
        Game.idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(change);
        Game.idle();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        Game.idle();

        // Three changes produce two engine calls, Wi-Fi as 1 and a lost connection as -1, so one
        // of the three states sends nothing.
        assertEquals("[notifyNetworkType 1, notifyNetworkType -1]",
                Game.logged(Cocos2dxHelper.TAG).stream().filter(m -> m.startsWith("notifyNetworkType")).toList().toString());
    }
}
