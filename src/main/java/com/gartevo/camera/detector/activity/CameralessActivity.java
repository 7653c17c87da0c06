/*
 * Lists the installed apps that request the camera permission and lets the user switch the camera
 * off device-wide through a device-admin policy. onCreate finds the views, wires the click
 * handlers, starts a background thread that checks every installed package's requested
 * permissions, then attaches an adapter backed by appItems. The thread posts its matches to
 * ActivityHandler, which runs on the main thread and either fills appItems and shows the list, or
 * shows an empty message in the loading panel. The switch only changes the policy once MyReceiver
 * is an active device admin; until then a click opens the system screen that asks to activate it.
 */
package com.gartevo.camera.detector.activity;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.zagum.switchicon.SwitchIconView;
import com.gyf.immersionbar.ImmersionBar;
import com.gartevo.camera.detector.BaseActivity;
import com.gartevo.camera.detector.R;
import com.gartevo.camera.detector.adapter.AppAdapter;
import com.gartevo.camera.detector.model.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameralessActivity extends BaseActivity {

    /**
     * Every app from the last scan, not only camera users.
     */
    private static List<AppUtils.AppInfo> installedApps = new ArrayList<>();

    private LinearLayout backLayout;
    private LinearLayout switchLayout;
    private SwitchIconView cameraSwitchIcon;
    private TextView tipsText;
    /**
     * These views and appAdapter below are static so the static ActivityHandler can reach them
     * without holding the activity; each onCreate overwrites them with the newest instance's
     * views.
     */
    private static RecyclerView appListView;
    private static LinearLayout loadingLayout;
    private static ProgressBar loadingProgress;
    private static TextView loadingText;

    private List<AppInfo> appItems = new ArrayList<>();
    private static AppAdapter appAdapter;

    /**
     * Created in loadCameraApps, which onCreate calls on the main thread, so the worker's message
     * is handled on the main looper.
     */
    private ActivityHandler handler;

    private void runInBackground(final Runnable r) {
        new Thread(r).start();
    }

    private void loadCameraApps() {
        handler = new ActivityHandler(this);
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Collected apart and added to appItems on the main thread, where the adapter
                // reads that list.
                List<AppInfo> found = new ArrayList<>();
                // Replaces the shared static list on every scan; the loop below then walks the new
                // list.
                installedApps = AppUtils.getAppsInfo();
                for (AppUtils.AppInfo ai : installedApps) {
                    PackageManager pm = getPackageManager();
                    try {
                        // GET_PERMISSIONS is what makes requestedPermissions filled in; without it
                        // the array is not populated and nothing would match.
                        PackageInfo packageInfo = pm.getPackageInfo(ai.getPackageName(),
                                PackageManager.GET_PERMISSIONS);
                        String[] permissions = packageInfo.requestedPermissions;
                        // requestedPermissions is null for a package that declares no permissions,
                        // so such apps are skipped here.
                        if (permissions != null) {
                            for (int i = 0; i < permissions.length; i++) {
                                // Exact string match against the manifest name, so only apps that
                                // list the camera permission itself are added.
                                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                    AppInfo appItem = new AppInfo();
                                    appItem.setName(ai.getName());
                                    appItem.setIcon(ai.getIcon());
                                    appItem.setPackageName(ai.getPackageName());
                                    found.add(appItem);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // The what code 125 must equal the case in ActivityHandler.handleMessage, or the
                // result is silently ignored.
                Message msg = Message.obtain();
                msg.what = 125;
                msg.obj = found;
                // The message is queued on the main looper and cannot run until onCreate returns,
                // so appAdapter is already assigned when the handler uses it.
                handler.sendMessage(msg);
            }
        });
    }


    private void setupListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(CameralessActivity.this);
            }
        });
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the live policy state rather than the icon, so the toggle stays
                // correct even if the camera policy changed elsewhere.
                DevicePolicyManager policyManager=(DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName adminReceiver=new ComponentName(CameralessActivity.this,MyReceiver.class);
                // Camera policy calls need an active admin; when it is active, the current
                // disabled state is flipped and the icon and tip follow the new state.
                if (policyManager.isAdminActive(adminReceiver)){
                    if (policyManager.getCameraDisabled(adminReceiver)){
                        cameraSwitchIcon.setIconEnabled(true,true);
                         policyManager.setCameraDisabled(adminReceiver,false);
                         tipsText.setText(R.string.enable_app_use_camera);
                    }else {
                        cameraSwitchIcon.setIconEnabled(false,true);
                        policyManager.setCameraDisabled(adminReceiver,true);
                        tipsText.setText(R.string.disable_app_use_camera);
                    }
                }else {
                    // Not yet an admin: the system activation screen is shown with an explanation
                    // string, and nothing is toggled on this click, so the user must click again
                    // after granting.
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.stop_camera_detail));
                    startActivity(intent);
                }

            }
        });
    }

    private void initViews() {
        backLayout = this.findViewById(R.id.id_ll_cameraless_back);
        switchLayout = this.findViewById(R.id.id_ll_switch_camera);
        cameraSwitchIcon = this.findViewById(R.id.id_siv_camera);
        tipsText = this.findViewById(R.id.id_tv_cameraless_tips);
        appListView = this.findViewById(R.id.id_rv_activity_cameraless);
        loadingLayout = this.findViewById(R.id.id_ll_activity_cameraless_loading);
        loadingProgress = this.findViewById(R.id.id_pb_activity_cameraless_loading);
        loadingText = this.findViewById(R.id.id_tv_activity_cameraless_loading);

        appListView.setVisibility(View.INVISIBLE);
        loadingText.setText(getString(R.string.loading));

        // Sets the switch from the current policy when the screen opens: icon off and the disabled
        // tip when the camera is disabled, icon on otherwise.
        DevicePolicyManager policyManager=(DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver=new ComponentName(CameralessActivity.this,MyReceiver.class);
        if (policyManager.isAdminActive(adminReceiver)){
            if (policyManager.getCameraDisabled(adminReceiver)){
                cameraSwitchIcon.setIconEnabled(false);
                tipsText.setText(R.string.disable_app_use_camera);
            }else {
                cameraSwitchIcon.setIconEnabled(true);
                tipsText.setText(R.string.enable_app_use_camera);
            }
        }else {
            // Without an active admin the icon keeps whatever state the layout gives it; only the
            // tip text is set.
            tipsText.setText(R.string.enable_app_use_camera);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameraless);
        setupAfterContentView();
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init();
        initViews();
        setupListeners();

        // The thread starts before the adapter exists. Its result goes into appItems, the list
        // handed to the adapter below.
        loadCameraApps();

        // The adapter holds appItems by reference, so the handler's later addAll and
        // notifyDataSetChanged are what bring the results on screen.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        appListView.setLayoutManager(manager);
        appAdapter = new AppAdapter(R.layout.item_app,appItems,this);
        appAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        appListView.setAdapter(appAdapter);
    }


    /**
     * Keeps only a weak reference to the activity, so a result that arrives after the activity has
     * been collected is dropped at the null check instead of touching it.
     */
    static class ActivityHandler extends Handler {
        WeakReference<Activity> activityRef;

        public ActivityHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 125:
                    // The empty message shows when no app requests the camera.
                    List<AppInfo> found = (List<AppInfo>) msg.obj;
                    // With no matches the spinner is hidden but the loading panel stays, now
                    // showing the empty text, and the list stays invisible.
                    if (found.size() == 0){
                        loadingProgress.setVisibility(View.INVISIBLE);
                        loadingText.setText(activity.getString(R.string.empty_app_list));
                    }else {
                        ((CameralessActivity) activity).appItems.addAll(found);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        appAdapter.notifyDataSetChanged();
                        appListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

 // 实现监听器
    public static class MyReceiver extends DeviceAdminReceiver {
        /**
         * The system calls these when this app's device-admin rights are removed or granted; each
         * only shows a long toast.
         */
        @Override
        public void onDisabled(Context context, Intent intent) {
            ToastUtils.showLong(R.string.disable_device_admin);
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            ToastUtils.showLong(R.string.enable_device_admin);
        }
    }
}
