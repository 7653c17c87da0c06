/*
 * Robolectric tests for the camera screen: its list of apps that request the camera, the switch
 * row that disables or re-enables the camera through the device policy manager or asks for admin
 * rights, the admin receiver's toasts, and the back row. Packages are installed into the shadow
 * package manager before the screen is built. shownAfterScanEnds and rowsOnceLoaded split a load
 * into two stages: first the scan thread ends while the main looper is held still, then the looper
 * runs until loading is hidden. The microphone tests reuse these helpers through static imports.
 */
package com.gartevo.camera.detector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameralessActivityTest {

    /** Installs an app that requests the given permissions. */
    static void install(String packageName, String... permissions) {
        // Builds a minimal PackageInfo whose label is the package name plus " app", so a row later
        // reads e.g. "com.example.snap app / com.example.snap"; the varargs array is stored as
        // given, so a call with no permissions installs an app requesting none.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName + " app";
        info.requestedPermissions = permissions;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Creates the screen and waits for the thread that it starts, its scan, to end while the main
     * looper is not run, so the list that the adapter shows must still be empty. Then shows it.
     */
    static Activity shownAfterScanEnds(Class<? extends Activity> type, int listId) throws Exception {
        // Snapshot of the live threads taken before create, so any thread missing from it
        // afterwards was started by the screen.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                // Each new thread gets at most 5000 ms; one still running after that is left alone
                // and the test carries on.
                thread.join(5000);
            }
        }
        RecyclerView list = controller.get().findViewById(listId);
        // A non-zero count here would mean the adapter's data changed on the scan thread rather
        // than through work queued for the main looper.
        assertEquals(0, list.getAdapter().getItemCount());
        // Attaching the views to a visible window is what lets the RecyclerView lay out rows,
        // which getChildCount later depends on.
        return controller.start().resume().visible().get();
    }

    /** Waits for the scan thread, then reads each listed row's name and package name. */
    static List<String> rowsOnceLoaded(Activity activity, int loadingId, int listId) throws Exception {
        View loading = activity.findViewById(loadingId);
        // Polls at most 200 times at 20 ms each, about 4 s in all, running queued main-looper work
        // every round; it stops early once the loading view leaves VISIBLE.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = activity.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> rows = new ArrayList<>();
        // Only rows the RecyclerView has laid out as children are read, so a list taller than its
        // window would give fewer rows than items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.id_tv_item_app_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.id_tv_item_app_package_name)).getText());
        }
        return rows;
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.id_tv_cameraless_tips)).getText().toString();
    }

    /** utilcode shows its toasts in a view of its own. */
    private static String latestToast() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsTheAppsThatRequestTheCamera() throws Exception {
        // snap and scanner request CAMERA while notes asks only for INTERNET, so exactly two rows
        // are expected.
        install("com.example.snap", Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        install("com.example.notes", Manifest.permission.INTERNET);
        install("com.example.scanner", Manifest.permission.CAMERA);

        Activity activity = shownAfterScanEnds(CameralessActivity.class, R.id.id_rv_activity_cameraless);

        List<String> rows = rowsOnceLoaded(activity, R.id.id_ll_activity_cameraless_loading,
                R.id.id_rv_activity_cameraless);
        // Sorting makes the check independent of the order the scan returns apps in.
        rows.sort(null);
        assertEquals(List.of("com.example.scanner app / com.example.scanner",
                "com.example.snap app / com.example.snap"), rows);
    }

    @Test
    public void switchBlocksAndAllowsTheCameraAsDeviceAdmin() {
        Activity activity = Robolectric.buildActivity(CameralessActivity.class).setup().get();
        DevicePolicyManager policy = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(activity, CameralessActivity.MyReceiver.class);
        // With the receiver made an active admin, the clicks can change the camera policy instead
        // of asking for rights.
        shadowOf(policy).setActiveAdmin(admin);
        View switchRow = activity.findViewById(R.id.id_ll_switch_camera);

        // The first click disables the camera and shows the disabled tip; the second reverses
        // both, so each click toggles.
        switchRow.performClick();
        assertTrue(policy.getCameraDisabled(admin));
        assertEquals(activity.getString(R.string.disable_app_use_camera), tip(activity));

        switchRow.performClick();
        assertFalse(policy.getCameraDisabled(admin));
        assertEquals(activity.getString(R.string.enable_app_use_camera), tip(activity));
    }

    @Test
    public void switchAsksForAdminRightsWithoutThem() {
        // No active admin is set here, so the click must request rights rather than touch the
        // camera.
        Activity activity = Robolectric.buildActivity(CameralessActivity.class).setup().get();

        activity.findViewById(R.id.id_ll_switch_camera).performClick();

        // The request carries the receiver's component and the explanation string that the
        // system's add-admin screen shows.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started.getAction());
        assertEquals(new ComponentName(activity, CameralessActivity.MyReceiver.class),
                started.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(activity.getString(R.string.stop_camera_detail),
                started.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // The tip keeps its enabled text, because no camera state changed without rights.
        assertEquals(activity.getString(R.string.enable_app_use_camera), tip(activity));
    }

    @Test
    public void receiverToastsWhenAdminRightsComeAndGo() {
        Context context = RuntimeEnvironment.getApplication();
        // onReceive is called directly with each action intent, so no broadcast goes through the
        // system.
        CameralessActivity.MyReceiver receiver = new CameralessActivity.MyReceiver();

        receiver.onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        // Idling lets the queued toast show before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.enable_device_admin), latestToast());

        receiver.onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.disable_device_admin), latestToast());
    }

    @Test
    public void backRowClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(CameralessActivity.class).setup().get();

        activity.findViewById(R.id.id_ll_cameraless_back).performClick();

        // Clicking the back row must leave the activity finishing.
        assertTrue(activity.isFinishing());
    }
}
