/*
 * Stand-in for the Cocos2d-x engine's Lua bridge, which is not rebuilt here: it logs the handler
 * id and the string that would reach Lua.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, luaFunctionId + " " + value);
    }
}
