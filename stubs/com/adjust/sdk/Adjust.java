// Stand-in for the Adjust attribution SDK: logs each tracked event, sends nothing.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent token=" + event.token + " revenue=" + event.revenue + " " + event.currency);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
