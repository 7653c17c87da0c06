package com.gartevo.camera.detector.model;

/**
 * A LAN neighbour read from the ARP table.
 */
public class DeviceInfo {

    private String ip;
    private String mac;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
