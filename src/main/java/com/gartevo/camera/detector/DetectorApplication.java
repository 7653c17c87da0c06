package com.gartevo.camera.detector;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Hands the app to utilcode on the main thread at start, before the screens call it from their
 * scan threads.
 */
public class DetectorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
