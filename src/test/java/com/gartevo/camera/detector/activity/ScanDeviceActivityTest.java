/*
 * Tests the neighbour scan screen against real hosts on a test network: scan() builds the screen,
 * waits in wall-clock time for the probes to resolve, then advances the paused main looper so the
 * delayed listing step runs. One test checks that each resolved neighbour is listed as a MAC and
 * IP pair; the other taps a row and checks that the MAC lookup page opened depends on the default
 * locale.
 */
package com.gartevo.camera.detector.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartevo.camera.detector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs inside the test LAN that src/test/netns/bin/java sets up: this side is 10.77.0.1, and the
 * hosts 10.77.0.2 and 10.77.0.3 answer with the MACs 02:77:00:00:00:02 and 02:77:00:00:00:03.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {

    /** Starts the screen, gives the pings real time to resolve, then lets its 500 ms pass. */
    private static RecyclerView scan() throws Exception {
        Activity activity = Robolectric.buildActivity(ScanDeviceActivity.class).setup().get();
        // Real sleep, because the probe threads need actual time on the network while the main
        // looper stays frozen.
        Thread.sleep(1500);
        // idleFor moves the paused looper's clock forward and runs whatever falls due, so a 500 ms
        // delay passes with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = activity.findViewById(R.id.id_rv_scan);
        assertEquals(View.VISIBLE, list.getVisibility());
        // List shown and progress bar gone together mark the scan as finished.
        assertEquals(View.GONE, activity.findViewById(R.id.id_pb_scan).getVisibility());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachResolvedNeighbour() throws Exception {
        RecyclerView list = scan();

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.id_tv_item_device_mac) + " " + text(row, R.id.id_tv_item_device_ip));
        }
        // Sorted because rows follow the order the neighbours are read, not their addresses.
        rows.sort(null);
        assertEquals(List.of("Mac: 02:77:00:00:00:02 Ip: 10.77.0.2",
                "Mac: 02:77:00:00:00:03 Ip: 10.77.0.3"), rows);
    }

    @Test
    public void tapOnADeviceOpensItsBrandLookup() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity that handles https VIEW intents, so starting the lookup has an
        // activity to resolve to.
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        RecyclerView list = scan();
        View row = list.getChildAt(0);
        // Drops the "Mac: " prefix the row shows, leaving e.g. 02:77:00:00:00:02.
        String mac = text(row, R.id.id_tv_item_device_mac).substring("Mac: ".length());
        Locale locale = Locale.getDefault();
        try {
            // The default locale is JVM-wide, so it is restored in finally to keep it from leaking
            // into later tests.
            Locale.setDefault(Locale.US);
            row.performClick();
            assertEquals("https://www.adminsub.net/mac-address-finder/" + mac, nextOpened());

            Locale.setDefault(Locale.CHINA);
            row.performClick();
            // Under the China locale a different site is used, with the colons taken out, so
            // 02:77:00:00:00:02 becomes 027700000002.
            assertEquals("https://mac.51240.com/" + mac.replace(":", "") + "__mac/", nextOpened());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static String nextOpened() {
        // Each call takes the oldest started intent not yet read, so it pairs with one click.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
