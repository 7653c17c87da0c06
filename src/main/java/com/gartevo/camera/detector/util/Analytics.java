package com.gartevo.camera.detector.util;

import android.util.Log;

/**
 * Stand-in for the app's event recorder: no analytics service can be reached here, so each event,
 * with its label where given, is written to the log and nothing more is done.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void trackEvent(String event) {
        Log.i(TAG, event);
    }

    public static void trackEvent(String event, String label) {
        Log.i(TAG, event + ": " + label);
    }
}
