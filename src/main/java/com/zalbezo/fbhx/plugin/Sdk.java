/*
 * Bridges the cocos2d-x Lua game to a login and payment SDK through static methods called from
 * Lua. initSdk must run first, because the other methods use the activity it stores; setCallback
 * then stores the Lua function that every reply goes to. SDK screens are started on the UI thread,
 * while replies are posted to the GL thread as pipe-separated strings such as LOGIN|nil|uid|nil,
 * FACEBOOK|1 or TWD|0. The user id from a successful login is kept and later passed on by
 * submitLoginGameRole.
 */
package com.zalbezo.fbhx.plugin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.zalbezo.gp.EyouSDK;
import com.zalbezo.gp.listener.OnActiveListener;
import com.zalbezo.gp.listener.OnLoginListener;
import com.zalbezo.gp.model.PayParam;
import com.zalbezo.gp.ui.SplashView;
import com.zalbezo.gp.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Sdk {

	/**
	 * Activity set by initSdk; most methods dereference it without a null check, so initSdk must
	 * come before them.
	 */
	private static Cocos2dxActivity _context = null;
	/**
	 * Lua function reference set by setCallback; it stays 0 until then, and every reply below
	 * targets it.
	 */
	private static int _luaCallback = 0;
	/**
	 * User id from the last successful login; it stays "0" until login succeeds and is passed to
	 * initEyouServiceInfo.
	 */
	private static String Sdkuid = "0";

	/**
	 * Shows the splash view before initialising the SDK; the result is always true.
	 */
	public static boolean initSdk(Cocos2dxActivity context) {
		_context = context;
		SplashView.show(_context);
		EyouSDK.sdkInitialize(_context);
		return true;
	}

	/**
	 * Reads a value from the application's manifest meta-data and returns null if the package
	 * lookup throws.
	 */
	private static String getApiInfo(String key) {
		String apiInfo = null;
		try {
			ApplicationInfo appInfo = _context.getPackageManager().getApplicationInfo(_context.getPackageName(),
					PackageManager.GET_META_DATA);
			apiInfo = appInfo.metaData.get(key).toString();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return apiInfo;
	}

	/**
	 * Pipe-separated list of the features this bridge offers to the game.
	 */
	public static String getSupportList() {
		return "login|pay";
	}

	public static void loadLibrary() {
	}

	static SharedPreferences preferences;
	/**
	 * The stored "ip" preference, empty if never written, is sent to Lua as MOREPAY|<value>; the
	 * call is posted to the GL thread because cocos2d-x runs Lua there.
	 */
	public static void setCallback(int luaCallback){
		_luaCallback = luaCallback;
		preferences = _context.getSharedPreferences("MyCount", _context.MODE_PRIVATE);
		final String ipType = preferences.getString("ip", "");
		_context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback,"MOREPAY|"+ipType);
			}
		});
		if("1".equals(ipType)){
			
		}else if("2".equals(ipType)){
			
		}
	}
	
	/**
	 * The login screen opens on the UI thread. On success the uid is saved for submitLoginGameRole
	 * and sent to Lua; on failure only a toast is shown and Lua gets no reply.
	 */
	public static void login() {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				EyouSDK.getInstance().login(_context, new OnLoginListener() {

					@Override
					public void onLoginSuccessful(final String sdkUid) {
						LogUtil.d("sdkUid======" + sdkUid);
						Sdkuid = sdkUid;
						_context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback,
										"LOGIN" + "|" + "nil" + "|" + sdkUid + "|" + "nil");
							}
						});

					}

					@Override
					public void onLoginFailed(String reason) {
						Toast.makeText(_context, "登陆失败: " + reason, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	public static void logout() {
		EyouSDK.getInstance().setAutoLoginStauts(_context, false);
	}

	public static void showToolBar() {
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public static void enterPlatform() {
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * The SDK receives zoneID, roleID and the uid saved by login, which is still "0" if login has
	 * not succeeded. The reply is FACEBOOK|1 when isFbShow is true and FACEBOOK|0 otherwise.
	 */
	public static void submitLoginGameRole(final String roleID, String roleName, int roleLevel, final String zoneID,
			String zoneName, int dataType, String ext) {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				EyouSDK.getInstance().initEyouServiceInfo(_context, zoneID, roleID, Sdkuid, new OnActiveListener() {

					@Override
					public void onSuccess(final boolean isFbShow, boolean isMorePayShow, boolean isFbEffectShow,
							boolean isEvalShow) {
						LogUtil.d("isFBshow :" + isFbShow + "＋ isMorePayShow :" + isMorePayShow + " isFbEffectShow :"
								+ isFbEffectShow + " isEvalShow :" + isEvalShow);

						_context.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback,"FACEBOOK|" + (isFbShow?1:0));
							}
						});

					}
				});
			}
		});
	}

	public static void getFacebook(String uid, String roleID, String zoneID) {
	}

	/**
	 * Replies TWD|1 or TWD|0, depending on whether the SDK reports TWD currency.
	 */
	public static void getIsTWDCurrency() {
		if (EyouSDK.getInstance().isTWDCurrency(_context)) {
			_context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback,"TWD|1");
				}
			});
		} else
			_context.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_luaCallback,"TWD|0");
				}
			});
	}

	/**
	 * Opens the SDK gift screen for the given zone, role and user on the UI thread.
	 */
	public static void showFaceBook(final String uid, final String roleID, final String zoneID) {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				EyouSDK.getInstance().startForGift(_context, zoneID, roleID, uid);
			}
		});
	}

	public static void openStore(String pack_name) {
		Log.i("zalbezoSDK", _context.getPackageName());
		_context.runOnUiThread(new Runnable() {
			public void run() {
				// The store page opened is the one for this application's own package name.
				EyouSDK.getInstance().goGooglePlay(_context, _context.getPackageName());
			}
		});
	}

	public static void pay(final String price, String productID, final String productName, int productCount,
			final String zoneID, final String UIN, final String roleID, final String sku, final String ext) {

		Log.i("zalbeZo", "price = " + price + "|" + productID + "|" + productName + "|" + productCount + "|" + zoneID
				+ "|" + UIN + "|" + roleID + "|" + sku + "|" + ext);

		_context.runOnUiThread(new Runnable() {
			public void run() {
				// The fields map as follows: zoneID to serverId, roleID to roleid, UIN to sdkuid,
				// productName to product, price to amount, sku to googleSku and ext to cpOrderId.
				// ctext is sent empty.
				PayParam payParam = new PayParam();
				payParam.serverId = zoneID;
				payParam.roleid = roleID;
				payParam.sdkuid = UIN;
				payParam.product = productName;
				payParam.amount = price;

				payParam.googleSku = sku;
				payParam.cpOrderId = ext;
				payParam.ctext = "";
				EyouSDK.getInstance().eyouPay(_context, payParam);
			}
		});

	}

	public static void morePay(final String uid, final String roleID, final String zoneID) {
		_context.runOnUiThread(new Runnable() {
			public void run() {
				// Passes the same identifiers as showFaceBook, with an empty final argument.
				EyouSDK.getInstance().morePay(_context, zoneID,roleID, uid,"");
			}
		});
	}

	public static void onResume() {
		if (_context != null) {

		}
	}

	public static void onPause() {

	}

	public static void onDestroy() {
		// Passes the activity's destroy event on to the SDK.
		EyouSDK.getInstance().onDestroy();

	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Passes the activity result to the SDK unchanged.
		EyouSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public static void onNewIntent(Intent intent) {

	}

}
