/*
 * Prints a sample session instead of asserting anything. It drives the Sdk entry points in the
 * order the Lua side would: callback, login, role, currency, payment and store. Then it pauses the
 * game and lists each message that reached Lua and each alarm that was scheduled, by show type and
 * trigger time.
 */
package com.zalbezo.fbhx;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zalbezo.fbhx.plugin.Sdk;
import com.zalbezo.fbhx.push.Receivers.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

/** The README's example: starts the game, plays the Lua side's part, then leaves the game. */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {

    @Test
    public void play() {
        // Every log line is streamed to standard output as it happens, so the session reads in
        // order together with the prints below.
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> game = Game.launch();

        // Handler 1 becomes the callback id, and each later answer to Lua is logged with this id
        // in front.
        Sdk.setCallback(1);
        Sdk.login();
        Game.idle();
        Sdk.submitLoginGameRole("1001", "Hero", 12, "3", "Zone 3", 1, "");
        Sdk.getIsTWDCurrency();
        Sdk.pay("30", "gems60", "60 gems", 1, "3", "1001", "1001", "com.zalbezo.fbhx.gems60", "order-1");
        Sdk.openStore("com.zalbezo.fbhx");
        Game.idle();

        game.pause();
        Game.idle();

        System.out.println("== What reached Lua:");
        for (String message : Game.lua()) {
            System.out.println("  " + message);
        }
        System.out.println("== Alarms scheduled after leaving the game:");
        AlarmManager alarms = (AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // A type of 0 here would mean the alarm's saved intent carries no SHOW_TYPE extra.
            System.out.println("  type " + shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.SHOW_TYPE, 0)
                    + " at " + new Date(alarm.triggerAtTime));
        }
    }
}
