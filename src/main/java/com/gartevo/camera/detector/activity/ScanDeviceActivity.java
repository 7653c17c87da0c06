/*
 * Finds other devices on the phone's Wi-Fi subnet and lists their IP and MAC addresses, each
 * opening a web lookup of its MAC when tapped. onCreate calls scanSubnet, which starts one ping
 * thread per other address sharing the phone's first three octets, then after 500 ms reads the
 * kernel ARP cache into devices, the list the adapter shows. The pings are not awaited, so the
 * list holds only the hosts the ARP cache knows at that single read.
 */
package com.gartevo.camera.detector.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.gartevo.camera.detector.BaseActivity;
import com.gartevo.camera.detector.R;
import com.gartevo.camera.detector.adapter.DeviceAdapter;
import com.gartevo.camera.detector.model.DeviceInfo;
import com.gartevo.camera.detector.util.Analytics;
import com.gartevo.camera.detector.util.PingThread;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScanDeviceActivity extends BaseActivity {

    private RecyclerView deviceList;
    private ProgressBar progressBar;
    private LinearLayout backLayout;

    private List<DeviceInfo> devices = new ArrayList<>();
    private DeviceAdapter deviceAdapter;

    /**
     * Set by scanSubnet from the device's IPv4 address; pingHosts derives the subnet prefix from
     * it.
     */
    private String localIp;


    private void pingHosts(String ip) {
        if (!ip.equals("")) {
            String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);
            for (int i = 2; i < 255; i++) {
                String testIp = prefix + String.valueOf(i);
                if (!testIp.equals(ip)) {
                    new PingThread(testIp).start();
                }
            }
        }
    }

    private void openUrl(String url){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if(url.startsWith("HTTP:")){
            url=url.replace("HTTP:","http:");
        }else if(url.startsWith("HTTPS:")){
            url=url.replace("HTTPS:","https:");
        }
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Parses the fixed-width text of /proc/net/arp and appends one DeviceInfo per usable row to
     * devices; the list is not cleared first.
     */
    private void readArpTable() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    line = line.trim();
                    // Rows shorter than 63 characters cannot hold the hardware-address column, so
                    // they are skipped before any substring is taken.
                    if (line.length() < 63) continue;
                    // The header row contains "IP" and is skipped here.
                    if (line.toUpperCase(Locale.US).contains("IP")) continue;
                    // Columns are sliced by fixed character positions: the IP from 0 to 17 and the
                    // hardware address from 41 to 63, each trimmed.
                    String IP = line.substring(0, 17).trim();
                    String Type = line.substring(29, 32).trim();
                    String HWAddress = line.substring(41, 63).trim();

                    // Rows with an all-zero hardware address are left out of the list.
                    if (HWAddress.contains("00:00:00:00:00:00")) continue;
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setIp(IP);
                    deviceInfo.setMac(HWAddress);
                    devices.add(deviceInfo);
                } catch (Exception e) {
                    continue;
                }
            }
            bufferedReader.close();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when the Wi-Fi service cannot be obtained or Wi-Fi is off; any exception while
     * reading the connection or starting pings is swallowed.
     */
    private void scanSubnet() {
        WifiManager wm = null;
        try {
            wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        } catch (Exception e) {

        }
        try {
            if (wm != null && wm.isWifiEnabled()) {
                WifiInfo wi = wm.getConnectionInfo();
                // localIp is refreshed only when the reported RSSI is not -200; the IPv4 form is
                // requested by passing true.
                if (wi.getRssi() != -200) {
                    localIp=NetworkUtils.getIPAddress(true);
                    Log.d("ScanDeviceActivity", "getNetworkInfo: "+localIp);
                }
                pingHosts(localIp);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        setupAfterContentView();
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init();
        backLayout=this.findViewById(R.id.id_ll_scan_back);
        deviceList=this.findViewById(R.id.id_rv_scan);
        deviceList.setVisibility(View.INVISIBLE);
        progressBar=this.findViewById(R.id.id_pb_scan);
        deviceAdapter=new DeviceAdapter(R.layout.item_device,devices);
        deviceList.setAdapter(deviceAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(manager);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity(ScanDeviceActivity.this);
            }
        });

        scanSubnet();
        // Created on the main thread, so the delayed ARP read and the adapter update below run on
        // the UI thread.
        final Handler handler=new Handler();
        final Runnable run=new Runnable() {
            @Override
            public void run() {
                readArpTable();
                // If the ARP read finds nothing, the progress bar keeps showing and the list stays
                // invisible; the read is not retried.
                if (devices.size()>0){
                    progressBar.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        };
        // The ARP cache is read once, 500 ms after the pings start, giving replies that long to
        // populate it.
        handler.postDelayed(run,500);

        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                DeviceInfo deviceInfo=(DeviceInfo)adapter.getItem(position);
                if (deviceInfo!=null){
                    // Colons are stripped for the first lookup URL, so "aa:bb:cc:dd:ee:ff" becomes
                    // "aabbccddeeff"; the other lookup gets the MAC unchanged.
                    String mmac=deviceInfo.getMac().replace(":","");
                    Analytics.trackEvent("see device brand","scan device page");
                    // The lookup site is chosen by whether the default locale's country code
                    // contains "CN".
                    if (Locale.getDefault().getCountry()!=null&&Locale.getDefault().getCountry().toUpperCase().contains("CN")){
                        openUrl("https://mac.51240.com/"+mmac+"__mac/");
                    }else {
                        openUrl("https://www.adminsub.net/mac-address-finder/"+deviceInfo.getMac());
                    }
                }
            }
        });

        Analytics.trackEvent("user view scan device page");
    }
}
