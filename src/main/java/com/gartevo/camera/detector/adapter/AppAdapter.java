/*
 * Shows AppInfo entries in a list. The quick-adapter base inflates the row layout given to the
 * constructor and calls convert for each position, which passes the item to bindAppInfo.
 */
package com.gartevo.camera.detector.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gartevo.camera.detector.R;
import com.gartevo.camera.detector.model.AppInfo;

import java.util.List;

public class AppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder>{

    private Context context;

    public AppAdapter(int layoutResId, List<AppInfo> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Copies the app name, package name and icon into the row's three views; each holder setter
     * returns the holder, so the calls chain into one statement.
     */
    protected void bindAppInfo(BaseViewHolder holder, AppInfo appInfo){
        holder.setText(R.id.id_tv_item_app_name, appInfo.getName())
                .setText(R.id.id_tv_item_app_package_name, appInfo.getPackageName())
                .setImageDrawable(R.id.id_item_app_icon, appInfo.getIcon());
    }
    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        bindAppInfo(helper, item);
    }

}
