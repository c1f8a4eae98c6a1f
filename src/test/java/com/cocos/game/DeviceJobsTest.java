/*
 * Checks how the app answers the getDeviceInfo and getWifiList script events. Each test sets
 * Robolectric's device state first, starts AppActivity through ScriptTestBase, sends the event
 * over the bridge and parses the JSON that native dispatches back. Replies carry type 1 and their
 * payload under data.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

public class DeviceJobsTest extends ScriptTestBase {

    @Test
    public void getDeviceInfoSendsModelAndManufacturer() {
        // Set before startApp, so the app already sees these values when the event arrives.
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setManufacturer("Google");
        startApp();
        send("getDeviceInfo", "");
        JsonObject info = json(args("getDeviceInfo").get(0));
        assertEquals(1, info.get("type").getAsInt());
        assertEquals("Pixel 9", info.getAsJsonObject("data").get("model").getAsString());
        assertEquals("Google", info.getAsJsonObject("data").get("manufacturer").getAsString());
    }

    @Test
    public void getWifiListSendsEachNamedNetworkOnce() throws InterruptedException {
        List<ScanResult> results = new ArrayList<>();
        // Four scan results but two expected names: the repeated Home and the empty SSID are
        // dropped, and first-seen order is kept.
        for (String ssid : new String[]{"Home", "Cafe", "Home", ""}) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        startApp();
        send("getWifiList", "");
        // The list arrives through await, which polls the main looper up to 500 times, 10 ms
        // apart, until one reply has come.
        JsonObject list = json(await("getWifiList", 1).get(0));
        assertEquals(1, list.get("type").getAsInt());
        assertEquals("[\"Home\",\"Cafe\"]", list.getAsJsonArray("data").toString());
    }

    @Test
    public void getWifiListWithoutNetworksSendsNothing() throws InterruptedException {
        startApp();
        send("getWifiList", "");
        // No scan results were set, so no reply is expected; the sleep and a final idle give any
        // work on other threads time to post before checking.
        Thread.sleep(300);
        idle();
        assertTrue(args("getWifiList").isEmpty());
    }
}
