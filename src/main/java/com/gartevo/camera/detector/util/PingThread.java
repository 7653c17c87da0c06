package com.gartevo.camera.detector.util;

import java.net.InetAddress;

/**
 * Probes one address once, so that the kernel resolves the neighbour's hardware address into its
 * ARP table. Whether the host answers does not matter, and a failure is ignored.
 */
public class PingThread extends Thread {

    private static final int TIMEOUT_MS = 1000;

    private final String ip;

    public PingThread(String ip) {
        this.ip = ip;
    }

    @Override
    public void run() {
        try {
            InetAddress.getByName(ip).isReachable(TIMEOUT_MS);
        } catch (Exception e) {
            // The ARP lookup has been made or the address is invalid; either way there is no more to do.
        }
    }
}
