/*
 * Schedules local reminder notifications and forwards connectivity changes to the cocos2d-x
 * engine. AlarmReceiver keeps a static table of eleven reminder types, each with a message string.
 * An EXIT_GAME broadcast makes startPush call startAlarm once per type; each call computes a
 * wall-clock time and sets a wake-up alarm whose broadcast carries ALARM_EXTRA = NOTIFICATION and
 * the type, the values onReceive reads. The static isGameStart flag, set by START_GAME and cleared
 * by EXIT_GAME, suppresses those notifications while the game runs. stopPush cancels the recorded
 * alarms and clears the shown notification, and ConnectionReceiver reports the active network type
 * or -1.
 */
package com.zalbezo.fbhx.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalbezo.fbhx.AppActivity;
import com.zalbezo.fbhx.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Receivers {

    /** 闹铃提示 */
    public static class AlarmReceiver extends BroadcastReceiver {

    	public static final String TAG = "AlarmReceiver";

    	/** 免打扰信号 */
    	public static final int START_GAME = 1;
    	public static final int EXIT_GAME = 2;

    	/** 通知信号 */
    	public static final int NOTIFICATION = 3;

    	/** 信号类型 */
        public static final String ALARM_ACTION = "com.yeahworld.storm.AlarmReceiver";
        /**
         * Intent extra keys: ALARM_EXTRA selects the onReceive case and SHOW_TYPE names the
         * reminder type.
         */
        public static final String ALARM_EXTRA = "alarm_extra";
        public static final String SHOW_TYPE = "show_type";

    	/** 呼吸灯方案 */
        private static final int LED_COLOR = 0xff00ff00; // green
        /**
         * Blink pattern for the notification light, 300 ms on and 1000 ms off.
         */
        private static final int LED_ON_MS = 300;
        private static final int LED_OFF_MS = 1000;

        /** 通知状态 */
        private static boolean isGameStart = false;

        /** 闹铃表 */
        private static class Alarm{
        	/**
        	 * Set by startAlarm to the PendingIntent last handed to AlarmManager, so stopPush can
        	 * cancel it; null when nothing is recorded.
        	 */
        	public PendingIntent 	intent = null;
        	public int				period = 0;
        	/**
        	 * String resource shown as the notification text.
        	 */
        	public int				resId = 0;

        	public Alarm(int period_, int resId_) {
				period = period_;
				resId = resId_;
			}
        }
        /**
         * Keys are the reminder types 1 to 11. startAlarm switches on the same numbers and
         * showNotification looks them up for the text, so a new type needs both an entry here and
         * a case there.
         */
        private static HashMap<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();
        static {
        	alarmMap.put(1,	new Alarm(43200,	R.string.notification1));
        	alarmMap.put(2,	new Alarm(72000,	R.string.notification2));
        	alarmMap.put(3,	new Alarm(64800,	R.string.notification3));
        	alarmMap.put(4, new Alarm(64800,	R.string.notification4));
        	alarmMap.put(5, new Alarm(64800,	R.string.notification5));
        	alarmMap.put(6, new Alarm(0,		R.string.notification6));
        	alarmMap.put(7, new Alarm(0,		R.string.notification7));
        	alarmMap.put(8, new Alarm(0,		R.string.notification8));
        	alarmMap.put(9, new Alarm(0,		R.string.notification9));
        	alarmMap.put(10,new Alarm(0,		R.string.notification10));
        	alarmMap.put(11,new Alarm(0,		R.string.notification11));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	// A broadcast without ALARM_EXTRA counts as START_GAME and so silences reminders.
        	int showType = intent.getIntExtra(ALARM_EXTRA,START_GAME);
        	Log.d(TAG, "[ALARM NOTIFICATION]: " + showType);
        	switch(showType) {
        	// 在游戏中，免打扰通知
        	case START_GAME:
        		isGameStart = true;
        		break;

        	// 退出游戏，注册定时通知
        	case EXIT_GAME:
        		isGameStart = false;
        		// Leaving the game schedules every reminder again.
        		startPush(context);
        		break;

        	// 以下是几种通知
        	case NOTIFICATION:
        		// isGameStart is static, so it holds only for the life of this process; a fresh
        		// process starts with false and shows the reminder.
        		if(!isGameStart) {
        			// A missing SHOW_TYPE gives 0, which has no table entry, so nothing is shown.
        			showNotification(context,intent.getIntExtra(SHOW_TYPE, 0));
        		}
        		break;
        	}
        }

        //开始推送消息
        public static void startPush(Context context) {
        	// The loop follows HashMap order, which does not matter because each type gets its own
        	// request code and alarm.
        	for(Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator(); iter.hasNext() ;) {
        		Map.Entry<Integer, Alarm> entry = iter.next();
        		Log.d(TAG, String.valueOf(entry.getKey()));
        		startAlarm(context, entry.getKey());
        	}
        }

        //开定时器
        public static void startAlarm(Context context, int showType) {

    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent intent = null;
            long rtc = 0;
            // For a type not in the table alarm is null, but the default case then leaves intent
            // null, so the final block never dereferences it.
            Alarm alarm = alarmMap.get(showType);
            // The calendar starts at the current time in the default time zone, and each case
            // moves it to the target time.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // This extra pair is what lets onReceive route the fired alarm to showNotification
            // with the right type.
            Intent notificationintent = new Intent(ALARM_ACTION).putExtra(SHOW_TYPE, showType);
            notificationintent.putExtra(ALARM_EXTRA, NOTIFICATION);
            switch(showType){
            // 12点25，过了则20点25
            case 2:
            	// Targets the next 12:25 or 20:25: at 13:00 the target is 20:25 today, and at
            	// 20:30 it is 12:25 tomorrow.
            	if(calendar.get(Calendar.HOUR_OF_DAY) < 12 || (calendar.get(Calendar.HOUR_OF_DAY)==12 && calendar.get(Calendar.MINUTE)<25))
            	{
            		calendar.set(Calendar.HOUR_OF_DAY, 12);
            	}
            	else if(calendar.get(Calendar.HOUR_OF_DAY) < 20 || (calendar.get(Calendar.HOUR_OF_DAY)==20 && calendar.get(Calendar.MINUTE)<25))
            	{
            		calendar.set(Calendar.HOUR_OF_DAY, 20);
            	}
            	else
            	{
            		calendar.add(Calendar.DATE, 1);
            		calendar.set(Calendar.HOUR_OF_DAY, 12);
            	}
            	calendar.set(Calendar.MINUTE, 25);
            	calendar.set(Calendar.SECOND, 0);
            	rtc = calendar.getTimeInMillis();
            	// Using the type as request code keeps each type's PendingIntent separate, and
            	// FLAG_CANCEL_CURRENT cancels that type's previous one, so scheduling again
            	// replaces an alarm instead of adding one.
            	intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	break;
            // 15点
            case 1:
            	// From 15:00 on the target moves to tomorrow, so at 14:59 it is 15:00 today and at
            	// 15:10 it is 15:00 tomorrow.
            	if(calendar.get(Calendar.HOUR_OF_DAY) >= 15)
            	{
            		calendar.add(Calendar.DATE, 1);
            	}
            	calendar.set(Calendar.HOUR_OF_DAY, 15);
            	calendar.set(Calendar.MINUTE, 0);
            	calendar.set(Calendar.SECOND, 0);
            	rtc = calendar.getTimeInMillis();
            	intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	break;
            // 以下按游戏存储的剩余秒数计时
            case 3:
            {
            	// Reads the remaining seconds the game stored; the default -1 means the key is
            	// absent, and then no alarm is set. A stored 3600 fires one hour from now, and 0
            	// targets the current moment.
            	int adventureTimes = Cocos2dxHelper.getIntegerForKey("Adventure_times", -1);
            	Log.d(TAG, "Adventure_times: " + adventureTimes);
            	if(adventureTimes >= 0)
            	{
            		calendar.add(Calendar.SECOND, adventureTimes);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            case 4:
            {
            	// Same scheme as type 3, with a different stored key.
            	int taobaoTimes3 = Cocos2dxHelper.getIntegerForKey("Taobao_times_3", -1);
            	Log.d(TAG, "Taobao_times3: " + taobaoTimes3);
            	if(taobaoTimes3 >= 0)
            	{
            		calendar.add(Calendar.SECOND, taobaoTimes3);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            case 5:
            {
            	int expFindTimes = Cocos2dxHelper.getIntegerForKey("expFind_times", -1);
            	Log.d(TAG, "expFind_times: " + expFindTimes);
            	if(expFindTimes >= 0)
            	{
            		calendar.add(Calendar.SECOND, expFindTimes);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            // 星期三、星期六 21点05
            case 6:
            	// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so the first test is always
            	// true, and this branch is taken on every day except Saturday at or after 21:05.
            	if(calendar.get(Calendar.DAY_OF_WEEK) <= Calendar.SATURDAY && (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
            			|| calendar.get(Calendar.HOUR_OF_DAY) <= 21 && (calendar.get(Calendar.HOUR_OF_DAY) != 21 || calendar.get(Calendar.MINUTE) < 5)))
            	{
            		// Before Wednesday 21:05 the target is this Wednesday (Sunday: +3 days);
            		// otherwise it is this Saturday (Thursday: +2, Wednesday at 22:00: +3).
            		if(calendar.get(Calendar.DAY_OF_WEEK) <= Calendar.WEDNESDAY && (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY
            				|| calendar.get(Calendar.HOUR_OF_DAY) <= 21 && (calendar.get(Calendar.HOUR_OF_DAY) != 21 || calendar.get(Calendar.MINUTE) < 5)))
            		{
            			calendar.add(Calendar.DATE, Calendar.WEDNESDAY - calendar.get(Calendar.DAY_OF_WEEK));
            		}
            		else
            		{
            			calendar.add(Calendar.DATE, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
            		}
            	}
            	else
            	{
            		// Only Saturday at or after 21:05 lands here, and (11 - 7) % 7 = 4 days gives
            		// next Wednesday.
            		calendar.add(Calendar.DATE, (11 - calendar.get(Calendar.DAY_OF_WEEK)) % 7);
            	}
            	// The time of day is set after the date shift, so every branch ends on 21:05:00 of
            	// the chosen day.
            	calendar.set(Calendar.HOUR_OF_DAY, 21);
            	calendar.set(Calendar.MINUTE, 5);
            	calendar.set(Calendar.SECOND, 0);
            	rtc = calendar.getTimeInMillis();
            	intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	break;
            // 星期二、星期四 21点05
            case 7:
            	// Same layout as type 6 with Tuesday and Thursday; this branch covers everything
            	// before Thursday 21:05.
            	if(calendar.get(Calendar.DAY_OF_WEEK) <= Calendar.THURSDAY && (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY
            			|| calendar.get(Calendar.HOUR_OF_DAY) <= 21 && (calendar.get(Calendar.HOUR_OF_DAY) != 21 || calendar.get(Calendar.MINUTE) < 5)))
            	{
            		// Up to Tuesday 21:05 the target is this Tuesday (Sunday: +2, Tuesday morning:
            		// +0); after that it is this Thursday (Wednesday: +1).
            		if(calendar.get(Calendar.DAY_OF_WEEK) <= Calendar.TUESDAY && (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY
            				|| calendar.get(Calendar.HOUR_OF_DAY) <= 21 && (calendar.get(Calendar.HOUR_OF_DAY) != 21 || calendar.get(Calendar.MINUTE) < 5)))
            		{
            			calendar.add(Calendar.DATE, Calendar.TUESDAY - calendar.get(Calendar.DAY_OF_WEEK));
            		}
            		else
            		{
            			calendar.add(Calendar.DATE, Calendar.THURSDAY - calendar.get(Calendar.DAY_OF_WEEK));
            		}
            	}
            	else
            	{
            		// Reached on Thursday from 21:05, on Friday and on Saturday; 10 - day gives
            		// next Tuesday, for example Friday (6) gets +4 and Saturday (7) gets +3.
            		calendar.add(Calendar.DATE, 10 - calendar.get(Calendar.DAY_OF_WEEK));
            	}
            	calendar.set(Calendar.HOUR_OF_DAY, 21);
            	calendar.set(Calendar.MINUTE, 5);
            	calendar.set(Calendar.SECOND, 0);
            	rtc = calendar.getTimeInMillis();
            	intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	break;
            // 19点
            case 8:
            	// Targets 19:00 each day, moving to tomorrow from 19:00 on.
            	if(calendar.get(Calendar.HOUR_OF_DAY) >= 19)
            	{
            		calendar.add(Calendar.DATE, 1);
            	}
            	calendar.set(Calendar.HOUR_OF_DAY, 19);
            	calendar.set(Calendar.MINUTE, 0);
            	calendar.set(Calendar.SECOND, 0);
            	rtc = calendar.getTimeInMillis();
            	intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	break;
            case 9:
            {
            	// Stored seconds again, as in type 3; an absent key (-1) schedules nothing.
            	int inceptionPow = Cocos2dxHelper.getIntegerForKey("Inception_pow", -1);
            	Log.d(TAG, "Inception_pow: " + inceptionPow);
            	if(inceptionPow >= 0)
            	{
            		calendar.add(Calendar.SECOND, inceptionPow);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            case 10:
            {
            	int taobaoTimes1 = Cocos2dxHelper.getIntegerForKey("Taobao_times_1", -1);
            	Log.d(TAG, "Taobao_times1: " + taobaoTimes1);
            	if(taobaoTimes1 >= 0)
            	{
            		calendar.add(Calendar.SECOND, taobaoTimes1);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            case 11:
            {
            	int taobaoTimes2 = Cocos2dxHelper.getIntegerForKey("Taobao_times_2", -1);
            	Log.d(TAG, "Taobao_times2: " + taobaoTimes2);
            	if(taobaoTimes2 >= 0)
            	{
            		calendar.add(Calendar.SECOND, taobaoTimes2);
            		rtc = calendar.getTimeInMillis();
            		intent = PendingIntent.getBroadcast(context, showType, notificationintent, PendingIntent.FLAG_CANCEL_CURRENT);
            	}
            	break;
            }
            default:
            	break;
            }
            // Cases whose stored value was absent leave intent null and schedule nothing, and
            // alarm.intent then keeps what it held before.
            if(intent != null) {
            	alarm.intent = intent;
            	// RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
            	am.set(AlarmManager.RTC_WAKEUP, rtc, intent);
            }
        }

        //停止推送功能
        public static void stopPush(Context context) {
    		// 消除定时通知
            NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is the id showNotification posts under, so this removes the one visible
            // reminder.
            if(notifyMgr != null) {
            	notifyMgr.cancel(0);
            }
    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(am != null) {
            	// Only alarms recorded by startAlarm in this process are cancelled, and each
            	// record is cleared, so a second stop finds nothing to cancel.
            	for(Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator(); iter.hasNext() ;) {
            		Map.Entry<Integer, Alarm> entry = iter.next();
            		Alarm alarm = entry.getValue();
            		if(alarm.intent != null) {
                		Log.d(TAG, "stop push " + entry.getKey());
            			am.cancel(alarm.intent);
            			alarm.intent = null;
            		}
            	}
            }
        }

        //显示消息
        private static void showNotification(Context context, int showType) {
        	Log.d(TAG, "notification " +showType);
        	// Types without an entry, such as the default 0, show nothing.
        	Alarm alarm = alarmMap.get(showType);
        	if(alarm != null) {
	        	CharSequence text = context.getString(alarm.resId);
	        	// Tapping the notification opens AppActivity with a launcher MAIN intent.
	        	Intent intent = new Intent(context, AppActivity.class);//点击跳转点，可修改
	            intent.setAction(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
	            // reminder.
	            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
	                                                                    PendingIntent.FLAG_UPDATE_CURRENT);

	            // The message serves as ticker and body and the app name as title, timestamped
	            // now.
	            Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
	            notification.setLatestEventInfo(context, context.getString(R.string.app_name), text, contentIntent);

	            // 呼吸灯
	            notification.ledARGB = LED_COLOR;
	            notification.ledOnMS = LED_ON_MS;
	            notification.ledOffMS = LED_OFF_MS;
	            // FLAG_SHOW_LIGHTS makes the light settings above take effect.
	            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

	            // 其他一些默认选项
	            notification.defaults |= Notification.DEFAULT_VIBRATE;
	            notification.defaults |= Notification.DEFAULT_SOUND;

	            NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	            if(notifyMgr != null) {
	            	// Posting under a fixed id replaces any earlier reminder instead of stacking
	            	// them.
	            	notifyMgr.notify(0, notification);
	            }
        	}

        }
    }

    /** 连接状态查询 */
    public static class ConnectionReceiver extends BroadcastReceiver {

    	public static final String TAG = "StormFantasy ConnectionReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // getActiveNetworkInfo gives null when no network is active, and then nothing is
            // reported; nothing is reported either while Cocos2dxActivity has no context.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null  && Cocos2dxActivity.getContext() != null) {
                Log.d(TAG, networkInfo.getTypeName() + " State = " + networkInfo.getState()
                    + " is " + networkInfo.isConnected() + " " + networkInfo.getType());

                if (networkInfo.isConnected()) {
                    // getType yields a ConnectivityManager network type constant, while -1 marks a
                    // network that is present but not connected.
                    Cocos2dxHelper.notifyNetworkType(networkInfo.getType());
                }
                else {
                    Cocos2dxHelper.notifyNetworkType(-1);
                }
            }

        }
    }
}
