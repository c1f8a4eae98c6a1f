package com.cocos.game.cocos;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks in range for JsbBridge.getWifiList, which calls scan() off the main
 * thread.
 */
public class ScanDeviceTool {
    private static ScanDeviceTool scanDeviceTool = null;
    private Context context = null;

    public static ScanDeviceTool getSingleton() {
        if (scanDeviceTool == null) {
            scanDeviceTool = new ScanDeviceTool();
        }
        return scanDeviceTool;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Starts a scan and returns the network names of the latest results, each once; hidden
     * networks (empty name) are left out. Null when Android has no results.
     */
    public List<String> scan() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (ScanResult result : results) {
            if (result.SSID == null || result.SSID.isEmpty() || names.contains(result.SSID)) {
                continue;
            }
            names.add(result.SSID);
        }
        return names;
    }
}
