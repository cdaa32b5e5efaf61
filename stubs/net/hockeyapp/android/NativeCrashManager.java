/*
 * Replacement for HockeyApp's native crash uploader, which no package serves: it sends each dump
 * that breakpad wrote to Constants.FILES_PATH to HockeyApp's crash upload, through the SDK's own
 * HttpURLConnectionBuilder, and deletes it once the server accepts it. The system property
 * hockeyapp.url may point the upload at another base than Constants.BASE_URL.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import net.hockeyapp.android.utils.HttpURLConnectionBuilder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NativeCrashManager {

    private static final String TAG = "NativeCrashManager";

    public static void handleDumpFiles(final Activity activity, final String appId) {
        File[] files = new File(Constants.FILES_PATH).listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (file.getName().endsWith(".dmp")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(activity, appId, file);
                    }
                }).start();
            }
        }
    }

    private static void upload(Activity activity, String appId, File dump) {
        String url = System.getProperty("hockeyapp.url", Constants.BASE_URL) + "api/2/apps/" + appId + "/crashes/upload";
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("log", "Package: " + Constants.APP_PACKAGE + "\nVersion: " + Constants.APP_VERSION
                + "\nAndroid: " + Constants.ANDROID_VERSION + "\nManufacturer: " + Constants.PHONE_MANUFACTURER
                + "\nModel: " + Constants.PHONE_MODEL + "\nDate: " + new Date() + "\n");
        try {
            HttpURLConnection connection = new HttpURLConnectionBuilder(url).setRequestMethod("POST")
                    .writeMultipartData(fields, activity, Collections.singletonList(Uri.fromFile(dump))).build();
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status / 100 == 2) {
                dump.delete();
                Log.d(TAG, "sent " + dump.getName());
            } else {
                Log.w(TAG, "upload of " + dump.getName() + " answered " + status);
            }
        } catch (IOException e) {
            Log.w(TAG, "upload of " + dump.getName() + " failed: " + e);
        }
    }
}
