package com.gartevo.camera.detector;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Base of the app's screens. Each layout draws its own title row with a back row.
 */
public class BaseActivity extends Activity {

    /**
     * Called by each screen right after setContentView, once the window's action bar exists: hides
     * it, since the layout draws its own title row.
     */
    protected void setupAfterContentView() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
