/*
 * Lists the installed apps that request the record-audio permission and lets the user mute or
 * unmute the device microphone through AudioManager. onCreate finds the views, wires the click
 * handlers, starts a background thread that checks every installed package's requested
 * permissions, then attaches an adapter backed by appItems. The thread posts its matches to
 * ActivityHandler on the main thread, which fills appItems and shows the list, or shows an empty
 * message in the loading panel. The switch icon is on when the microphone is not muted.
 */
package com.gartevo.camera.detector.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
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

public class VoicelessActivity extends BaseActivity {

    /**
     * Every app from the last scan, not only microphone users.
     */
    private static List<AppUtils.AppInfo> installedApps = new ArrayList<>();

    private LinearLayout backLayout;
    private LinearLayout switchLayout;
    private SwitchIconView voiceSwitchIcon;
    private TextView tipsText;
    /**
     * Static, like appAdapter below, so the static ActivityHandler can reach these views without
     * holding the activity; each onCreate overwrites them with the newest instance's views.
     */
    private static RecyclerView appListView;
    private static LinearLayout loadingLayout;
    private static ProgressBar loadingProgress;
    private static TextView loadingText;

    private List<AppInfo> appItems = new ArrayList<>();
    private static AppAdapter appAdapter;

    /**
     * Created in loadMicApps, which onCreate calls on the main thread, so the worker's message is
     * handled on the main looper.
     */
    private ActivityHandler handler;

    private void runInBackground(final Runnable r) {
        new Thread(r).start();
    }

    private void loadMicApps() {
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
                        // GET_PERMISSIONS is needed for requestedPermissions to be filled in;
                        // without it nothing would match.
                        PackageInfo packageInfo = pm.getPackageInfo(ai.getPackageName(),
                                PackageManager.GET_PERMISSIONS);
                        String[] permissions = packageInfo.requestedPermissions;
                        // requestedPermissions is null for a package that declares no permissions,
                        // so such apps are skipped.
                        if (permissions != null) {
                            for (int i = 0; i < permissions.length; i++) {
                                // Exact match on the record-audio permission name; other
                                // audio-related permissions do not count.
                                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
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
                // result is ignored.
                Message msg = Message.obtain();
                msg.what = 125;
                msg.obj = found;
                // The message waits on the main looper until onCreate returns, so appAdapter is
                // assigned before the handler uses it.
                handler.sendMessage(msg);
            }
        });
    }

    private void setupListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(VoicelessActivity.this);
            }
        });
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the live mute state, not the icon, and flips it; icon on and
                // the enable tip mean the microphone is not muted.
                AudioManager audioManager= (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                if (audioManager.isMicrophoneMute()) {
                    audioManager.setMicrophoneMute(false);
                    voiceSwitchIcon.setIconEnabled(true,true);
                    tipsText.setText(getString(R.string.enable_app_use_voice));
                } else {
                    audioManager.setMicrophoneMute(true);
                    voiceSwitchIcon.setIconEnabled(false,true);
                    tipsText.setText(getString(R.string.disable_app_use_voice));
                }
            }
        });
    }

    private void initViews() {
        backLayout = this.findViewById(R.id.id_ll_voice_back);
        switchLayout = this.findViewById(R.id.id_ll_switch_voice);
        voiceSwitchIcon = this.findViewById(R.id.id_siv_voice);
        tipsText = this.findViewById(R.id.id_tv_voice_tips);
        appListView = this.findViewById(R.id.id_rv_activity_voice);
        loadingLayout = this.findViewById(R.id.id_ll_activity_voice_loading);
        loadingProgress = this.findViewById(R.id.id_pb_activity_voice_loading);
        loadingText = this.findViewById(R.id.id_tv_activity_voice_loading);

        appListView.setVisibility(View.INVISIBLE);
        loadingText.setText(getString(R.string.loading));

        // Sets the switch from the current mute state when the screen opens: muted shows the icon
        // off and the disable tip.
        AudioManager audioManager= (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        if (audioManager.isMicrophoneMute()) {
            voiceSwitchIcon.setIconEnabled(false);
            tipsText.setText(getString(R.string.disable_app_use_voice));
        } else {
            voiceSwitchIcon.setIconEnabled(true);
            tipsText.setText(getString(R.string.enable_app_use_voice));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceless);
        setupAfterContentView();
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init();
        initViews();
        setupListeners();

        // The thread starts before the adapter exists. Its result goes into appItems, the list
        // handed to the adapter below.
        loadMicApps();

        // The adapter holds appItems by reference, so the handler's later addAll and
        // notifyDataSetChanged bring the results on screen.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        appListView.setLayoutManager(manager);
        appAdapter = new AppAdapter(R.layout.item_app,appItems,this);
        appAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        appListView.setAdapter(appAdapter);
    }


    /**
     * Keeps only a weak reference to the activity, so a result arriving after the activity has
     * been collected is dropped at the null check.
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
                    // The empty message shows when no app requests the microphone.
                    List<AppInfo> found = (List<AppInfo>) msg.obj;
                    // With no matches the spinner is hidden but the loading panel stays, now
                    // showing the empty text, and the list stays invisible.
                    if (found.size() == 0){
                        loadingProgress.setVisibility(View.INVISIBLE);
                        loadingText.setText(activity.getString(R.string.empty_app_list));
                    }else {
                        ((VoicelessActivity) activity).appItems.addAll(found);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        appAdapter.notifyDataSetChanged();
                        appListView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

}
