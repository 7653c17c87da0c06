/*
 * Shows DeviceInfo entries as list rows of MAC and IP text; the base adapter calls convert for
 * each row, which passes the item to bindDeviceInfo.
 */
package com.gartevo.camera.detector.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gartevo.camera.detector.R;
import com.gartevo.camera.detector.model.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder>{

    public DeviceAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void bindDeviceInfo(BaseViewHolder holder, DeviceInfo deviceInfo){
        // The labels are joined by string concatenation, so a null MAC or IP appears as the text
        // null after its prefix.
        holder.setText(R.id.id_tv_item_device_mac, "Mac: " + deviceInfo.getMac())
                .setText(R.id.id_tv_item_device_ip, "Ip: " + deviceInfo.getIp());
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        bindDeviceInfo(helper, item);
    }
}
