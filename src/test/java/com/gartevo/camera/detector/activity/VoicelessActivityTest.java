/*
 * Robolectric tests for the microphone screen, reusing the camera test's helpers: apps requesting
 * RECORD_AUDIO must be listed once the scan ends, and the switch row must mute and unmute the
 * microphone through AudioManager, changing the tip text each time.
 */
package com.gartevo.camera.detector.activity;

import static com.gartevo.camera.detector.activity.CameralessActivityTest.install;
import static com.gartevo.camera.detector.activity.CameralessActivityTest.rowsOnceLoaded;
import static com.gartevo.camera.detector.activity.CameralessActivityTest.shownAfterScanEnds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.gartevo.camera.detector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicelessActivityTest {

    @Test
    public void listsTheAppsThatRequestTheMicrophone() throws Exception {
        // recorder and call request RECORD_AUDIO while snap asks only for CAMERA; call requests
        // both and must still appear once.
        install("com.example.recorder", Manifest.permission.RECORD_AUDIO);
        install("com.example.snap", Manifest.permission.CAMERA);
        install("com.example.call", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        Activity activity = shownAfterScanEnds(VoicelessActivity.class, R.id.id_rv_activity_voice);

        List<String> rows = rowsOnceLoaded(activity, R.id.id_ll_activity_voice_loading,
                R.id.id_rv_activity_voice);
        // Sorting makes the check independent of the order the scan returns apps in.
        rows.sort(null);
        assertEquals(List.of("com.example.call app / com.example.call",
                "com.example.recorder app / com.example.recorder"), rows);
    }

    @Test
    public void switchMutesAndUnmutesTheMicrophone() {
        // Unlike the camera test, no admin is set up, since the microphone check reads only
        // AudioManager's mute state.
        Activity activity = Robolectric.buildActivity(VoicelessActivity.class).setup().get();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        View switchRow = activity.findViewById(R.id.id_ll_switch_voice);
        TextView tip = activity.findViewById(R.id.id_tv_voice_tips);

        // The first click mutes and shows the disabled tip; the second unmutes and restores the
        // enabled tip, so each click toggles both.
        switchRow.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(activity.getString(R.string.disable_app_use_voice), tip.getText().toString());

        switchRow.performClick();
        assertFalse(audio.isMicrophoneMute());
        assertEquals(activity.getString(R.string.enable_app_use_voice), tip.getText().toString());
    }
}
