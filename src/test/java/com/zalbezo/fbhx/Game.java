package com.zalbezo.fbhx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.hockeyapp.android.utils.AsyncTaskUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test helper: launches the game as Android does, and reads what reached the engine. */
public class Game {

    /** HockeyApp's background tasks (the update check), held here so that no test goes online. */
    public static final List<Runnable> heldTasks = new ArrayList<Runnable>();

    public static ActivityController<AppActivity> launch() {
        heldTasks.clear();
        AsyncTaskUtils.setCustomExecutor(heldTasks::add);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The strings logged under a tag, oldest first. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** What reached Lua, as "handler string". */
    public static List<String> lua() {
        return logged(Cocos2dxLuaJavaBridge.TAG);
    }
}
