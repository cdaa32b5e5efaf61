/*
 * Tests each Sdk entry point as Lua calls it after AppActivity has started the SDK. Answers to Lua
 * are read from the bridge log, where each line is the callback id, a space, then a message such
 * as LOGIN|… or TWD|1. The SDK's own calls are checked through its log and its preferences file.
 * Each test ends the activity through the lifecycle in leave().
 */
package com.zalbezo.fbhx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.zalbezo.fbhx.AppActivity;
import com.zalbezo.fbhx.Game;
import com.zalbezo.gp.EyouSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Each call as the game's Lua makes it, once AppActivity has called initSdk. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private ActivityController<AppActivity> game;
    private AppActivity activity;

    @Before
    public void launch() {
        game = Game.launch();
        activity = game.get();
    }

    @After
    public void leave() {
        game.pause().stop().destroy();
    }

    /**
     * Idles first so answers posted to the main looper are logged, then returns the newest one; it
     * throws if nothing has reached Lua yet.
     */
    private String lastToLua() {
        Game.idle();
        List<String> lua = Game.lua();
        return lua.get(lua.size() - 1);
    }

    private SharedPreferences sdkPreferences() {
        return activity.getSharedPreferences(EyouSDK.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void setCallbackSendsMorePayWithTheStoredIp() {
        Sdk.setCallback(7);
        // With nothing stored under "ip" in the MyCount preferences, the MOREPAY message ends in
        // an empty field after the bar.
        assertEquals("7 MOREPAY|", lastToLua());

        activity.getSharedPreferences("MyCount", Context.MODE_PRIVATE).edit().putString("ip", "2").commit();
        Sdk.setCallback(8);
        // Storing "2" as ip makes the next callback, id 8, send "8 MOREPAY|2".
        assertEquals("8 MOREPAY|2", lastToLua());
    }

    @Test
    public void supportListIsLoginAndPay() {
        assertEquals("login|pay", Sdk.getSupportList());
    }

    @Test
    public void loginSendsTheUidAndAFailureOnlyAToast() {
        Sdk.setCallback(3);
        Sdk.login();
        // The guest uid is made on the first login and kept in the SDK's preferences, so reading
        // it afterwards gives the id that was sent between the two nil fields.
        String uid = sdkPreferences().getString("guest_uid", null);
        assertEquals("3 LOGIN|nil|" + uid + "|nil", lastToLua());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login fails; the reason appears only in a toast, and the
        // unchanged message count shows that nothing went to Lua.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = Game.lua().size();
        Sdk.login();
        Game.idle();
        assertEquals("登陆失败: no network", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Game.lua().size());
    }

    @Test
    public void logoutTurnsAutoLoginOff() {
        Sdk.logout();
        assertFalse(sdkPreferences().getBoolean("auto_login", true));
    }

    @Test
    public void submitLoginGameRoleSendsTheFacebookSwitch() {
        Sdk.setCallback(4);
        Sdk.login();
        Game.idle();
        String uid = sdkPreferences().getString("guest_uid", null);

        // Submitting the role passes the zone, the role and the login's uid to
        // initEyouServiceInfo, and its fb_show switch comes back to Lua as FACEBOOK|0 or
        // FACEBOOK|1.
        Sdk.submitLoginGameRole("role1", "name", 10, "zone1", "zone name", 1, "");
        assertEquals("4 FACEBOOK|0", lastToLua());
        assertTrue(Game.logged(EyouSDK.TAG).contains("initEyouServiceInfo zone1 role1 " + uid));

        sdkPreferences().edit().putBoolean("fb_show", true).commit();
        Sdk.submitLoginGameRole("role1", "name", 10, "zone1", "zone name", 1, "");
        assertEquals("4 FACEBOOK|1", lastToLua());
    }

    @Test
    public void currencyIsNotTwdOutsideTaiwan() {
        Sdk.setCallback(5);
        Sdk.getIsTWDCurrency();
        assertEquals("5 TWD|0", lastToLua());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void currencyIsTwdInTaiwan() {
        Sdk.setCallback(5);
        Sdk.getIsTWDCurrency();
        assertEquals("5 TWD|1", lastToLua());
    }

    @Test
    public void giftAndMorePayPagesGetZoneRoleAndUid() {
        Sdk.showFaceBook("uid1", "role1", "zone1");
        Sdk.morePay("uid1", "role1", "zone1");
        Game.idle();
        List<String> sdk = Game.logged(EyouSDK.TAG);
        assertTrue(sdk.contains("startForGift zone1 role1 uid1"));
        // The trailing space in the morePay line is where the empty extra string is logged after
        // the uid.
        assertTrue(sdk.contains("morePay zone1 role1 uid1 "));
    }

    @Test
    public void openStoreShowsThisAppsOwnPage() {
        // The package argument is not used: the store intent names this app's own package instead
        // of some.other.game.
        Sdk.openStore("some.other.game");
        Game.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalbezo.fbhx", store.getDataString());
    }

    @Test
    public void payBuildsTheOrderAndStaysUnpaid() {
        Sdk.pay("30", "p1", "60 gems", 1, "zone1", "uin1", "role1", "gems.60", "order1");
        Game.idle();
        // The log shows how the arguments are mapped: zone, role, then uin as the SDK uid, the
        // product name, the amount, the sku and the order id; "p1" does not appear, and the empty
        // text field leaves a space before the colon.
        assertTrue(Game.logged(EyouSDK.TAG).contains("eyouPay zone1 role1 uin1 60 gems 30 gems.60 order1 : unpaid"));
    }
}
