/*
 * Connects the script side of a Cocos game to Android. Script events, named by string, are routed
 * to handlers that call ad, Bluetooth, Wi-Fi and device helpers. Results and Bluetooth
 * notifications go back to script as JSON strings through dispatchEventToScript. The first
 * getSingleton call creates the instance and registers every listener. Most outgoing methods build
 * a HashMap, serialize it with Gson and dispatch it under an event name that matches the request.
 * init must receive a Context before showAppOpen runs.
 */
package com.cocos.game.cocos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cocos.game.cocos.JsAndJava.JsCallJava;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridge {
    private static final String TAG = "JsbBridge";
    /**
     * Created lazily by getSingleton; nothing shown clears it, so the listeners registered with it
     * stay in place once created.
     */
    private static JsbBridge jsbBridge = null;
    /**
     * Null until init is called; showAppOpen dereferences it, and the NullPointerException that
     * would follow is not covered by its catch.
     */
    private Context context = null;

    /**
     * Creates the instance and calls addEvent only when none exists yet, so repeated calls do not
     * register the listeners twice.
     */
    public static JsbBridge getSingleton() {
        if (null == jsbBridge) {
            jsbBridge = new JsbBridge();
            jsbBridge.addEvent();
        }
        return jsbBridge;
    }

    /**
     * Must receive the AppActivity. showAppOpen starts activities from it.
     */
    public void init(Context iContext) {
        this.context = iContext;

    }

    /**
     * Registers one listener per script event name. Each listener receives the script argument as
     * a String (arg0), logs it, and forwards to this singleton, JsCallJava, AdManage or
     * BluetoothTools. Results reach script later through the dispatch methods below, not as a
     * return value.
     */
    void addEvent() {
        JsbBridgeWrapper.getInstance().addScriptEventListener("showAppOpen", arg0 -> {
            Log.i(TAG, "函数：showAppOpen， 参数：" + arg0);
            getSingleton().showAppOpen();
        });
        // 显示横幅Banner
        JsbBridgeWrapper.getInstance().addScriptEventListener("showBanner", arg0 -> {
            Log.i(TAG, "函数：showBanner， 参数：" + arg0);
            JsCallJava.getSingleton().showBanner();
        });
        // 隐藏横幅Banner
        JsbBridgeWrapper.getInstance().addScriptEventListener("closeBanner", arg0 -> {
            Log.i(TAG, "函数：hideBanner， 参数：" + arg0);
            JsCallJava.getSingleton().hideBanner();
        });
        // 播放激励视频
        JsbBridgeWrapper.getInstance().addScriptEventListener("showRewarded", arg0 -> {
            Log.i(TAG, "函数：showRewarded， 参数：" + arg0);
            // arg0 must be a decimal integer string such as "2"; anything else, including null,
            // makes parseInt throw NumberFormatException before showRewarded is reached.
            Integer rewardedId = Integer.parseInt(arg0);
            AdManage.getSingleton().showRewarded(rewardedId);
        });
        //插屏广告
        JsbBridgeWrapper.getInstance().addScriptEventListener("showInterstitial", arg0 -> {
            Log.i(TAG, "函数：showInterstitial， 参数：" + arg0);
            JsCallJava.getSingleton().showInterstitial();
        });

        JsbBridgeWrapper.getInstance().addScriptEventListener("showRewardedInterstitialAd", arg0 -> {
            Log.i(TAG, "函数：showRewardedInterstitialAd， 参数：" + arg0);
            JsCallJava.getSingleton().showRewardedInterstitialAd();
        });
        // 获取设备型号和厂商
        JsbBridgeWrapper.getInstance().addScriptEventListener("getDeviceInfo", arg0 -> {
            Log.i(TAG, "函数：getDeviceInfo， 参数：" + arg0);
            getDeviceInfo();
        });
        //获取wifi 列表
        JsbBridgeWrapper.getInstance().addScriptEventListener("getWifiList", arg0 -> {
            Log.i(TAG, "函数：getWifiList， 参数：" + arg0);
            getWifiList();
        });
        //验证设备是否支持蓝牙功能
        JsbBridgeWrapper.getInstance().addScriptEventListener("isBluetoothSupport", arg0 -> {
            Log.i(TAG, "函数：isBluetoothSupport， 参数：" + arg0);
            // 验证设备是否支持蓝牙功能
            if (BluetoothTools.getSingleton().isBluetoothSupport()) {
                Log.i(TAG, "该设备支持蓝牙功能");
            } else {
                Log.i(TAG, "该设备不支持蓝牙功能");
            }
            isBluetoothSupport();
        });

        // 证明设备蓝牙功能是否已经被打开
        JsbBridgeWrapper.getInstance().addScriptEventListener("isBluetoothEnabled", arg0 -> {
            Log.i(TAG, "函数：isBluetoothEnabled， 参数：" + arg0);
            // 证明设备蓝牙功能是否已经被打开
            if (BluetoothTools.getSingleton().needPermission()) {
                if (BluetoothTools.getSingleton().isBluetoothEnabled()) {
                    Log.i(TAG, "蓝牙已开启");
                    // This is the only path in the shown code that emits the isBluetoothEnabled
                    // event, which is why that method can hard-code true.
                    isBluetoothEnabled();
                } else {
                    if (Boolean.parseBoolean(arg0)) { // 如果参数是字符串"true"，就返回布尔值true；否则返回布尔值false
                        // 开启蓝牙
                        BluetoothTools.getSingleton().turnOnBlueTooth();

                    }

                }
            }
        });
        //验证蓝牙权限
        JsbBridgeWrapper.getInstance().addScriptEventListener("checkPermission", arg0 -> {
            Log.i(TAG, "函数：checkPermission， 参数：" + arg0);
            checkPermission();
        });
        //使设备可被其他设备发现
        JsbBridgeWrapper.getInstance().addScriptEventListener("ensureDiscoverable", arg0 -> {
            Log.i(TAG, "函数：ensureDiscoverable， 参数：" + arg0);
            BluetoothTools.getSingleton().ensureDiscoverable();

        });

        //搜索蓝牙设备
        JsbBridgeWrapper.getInstance().addScriptEventListener("searchDevice", arg0 -> {
            Log.i(TAG, "函数：searchDevice， 参数：" + arg0);
            BluetoothTools.getSingleton().searchDevice();
        });

        //停止蓝牙搜索
        JsbBridgeWrapper.getInstance().addScriptEventListener("cancelSearchDevice", arg0 -> {
            Log.i(TAG, "函数：cancelSearchDevice， 参数：" + arg0);
            BluetoothTools.getSingleton().cancelSearchDevice();

        });

        // 连接远程设备
        JsbBridgeWrapper.getInstance().addScriptEventListener("connectDevice", arg0 -> {
            Log.i(TAG, "函数：connect， 参数：" + arg0);
            // arg0 is passed unchanged, so its format is whatever BluetoothTools.connectDevice
            // expects.
            BluetoothTools.getSingleton().connectDevice(arg0);

        });

        //开启蓝牙服务
        JsbBridgeWrapper.getInstance().addScriptEventListener("startService", arg0 -> {
            Log.i(TAG, "函数：startService， 参数：" + arg0);
            BluetoothTools.getSingleton().startService();

        });

        // 停止蓝牙服务
        JsbBridgeWrapper.getInstance().addScriptEventListener("stopService", arg0 -> {
            Log.i(TAG, "函数：stopService， 参数：" + arg0);
            BluetoothTools.getSingleton().stopService();
        });
        //发送信息
        JsbBridgeWrapper.getInstance().addScriptEventListener("sendMsg", arg0 -> {
            // Unlike the other handlers, this one writes no log line, so message contents do not
            // appear in the log.
            BluetoothTools.getSingleton().sendMsg(arg0);
        });
    }

    /**
     * Each entry's index is its position in the given list. For example, two devices give
     * {"type":1,"list":[{"index":0,"name":...},{"index":1,"name":...}]}, and an empty list gives
     * an empty "list" array.
     */
    @SuppressLint("MissingPermission")
    public void bluetoothDevice(List<BluetoothDevice> bluetoothDevices) {

        List<Map<String, Object>> deviceInfoList = new ArrayList<>();
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            Map<String, Object> deviceInfo = new HashMap<>();
            deviceInfo.put("index", i);
            deviceInfo.put("name", bluetoothDevices.get(i).getName());
            deviceInfoList.add(deviceInfo);
        }

        Map<String, Object> dict = new HashMap<>();
        dict.put("type", 1);
        dict.put("list", deviceInfoList);

        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("bluetoothDevice", json);
    }

    /**
     * Answers the script's checkPermission event with {"isEnabled":true} or {"isEnabled":false},
     * sent under the same event name.
     */
    public void checkPermission() {
        boolean isEnabled = BluetoothTools.getSingleton().checkPermission();

        Log.i(TAG, "checkPermission返回值:" + isEnabled);

        Map<String, Object> dict = new HashMap<>();
        dict.put("isEnabled", isEnabled);

        Gson gson = new Gson();
        String json = gson.toJson(dict);

        JsbBridgeWrapper.getInstance().dispatchEventToScript("checkPermission", json);
    }

    /**
     * connectionFailed, connectionLost, leaveGame and searchFinish all send an empty JSON object
     * "{}"; the event name alone carries the meaning.
     */
    public void connectionFailed() {
        HashMap<String, Object> dict = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("connectionFailed", json);
    }

    public void connectionLost() {
        HashMap<String, Object> dict = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("connectionLost", json);
    }

    /**
     * Sends the given id as {"fangzhuUserId":value} under the gameStart event.
     */
    public void gameStart(String fangzhuUserId) {
        // 创建一个字典对象
        Map<String, Object> dict = new HashMap<>();

        // 添加键值对到字典中
        dict.put("fangzhuUserId", fangzhuUserId);

        Gson gson = new Gson();
        String json = gson.toJson(dict);

        JsbBridgeWrapper.getInstance().dispatchEventToScript("gameStart", json);
    }

    /**
     * Replies with {"type":1,"data":{"model":...,"manufacturer":...}}, taken from the Build
     * constants.
     */
    public void getDeviceInfo() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("type", 1);

        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("manufacturer", Build.MANUFACTURER);

        dict.put("data", deviceInfo);

        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("getDeviceInfo", json);
    }

    public void getWifiList() {
        // Each call scans on a new thread, so the listener returns at once and the dispatch
        // happens from that thread. If the scan returns null or an empty list, no event is sent
        // and script gets no reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> hotWifiInfoList = ScanDeviceTool.getSingleton().scan();
                if (hotWifiInfoList != null && hotWifiInfoList.size() > 0) {
                    Log.d(TAG, hotWifiInfoList.toString());

                    //创建一个字典对象
                    Map<String, Object> dict = new HashMap<>();
                    dict.put("type", 1);
                    dict.put("data", hotWifiInfoList);

                    Gson gson = new Gson();
                    String json = gson.toJson(dict);

                    JsbBridgeWrapper.getInstance().dispatchEventToScript("getWifiList", json);

                }
            }
        }).start();
    }

    /**
     * Replies with {"isSupport":true} or {"isSupport":false}, based on a fresh BluetoothTools
     * query.
     */
    public void isBluetoothSupport() {

        Map<String, Object> dict = new HashMap<>();
        dict.put("isSupport", BluetoothTools.getSingleton().isBluetoothSupport());

        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("isBluetoothSupport", json);


    }

    /**
     * Always reports true; its only caller invokes it after BluetoothTools.isBluetoothEnabled()
     * has returned true.
     */
    public void isBluetoothEnabled() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("isEnabled", true);


        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("isBluetoothEnabled", json);
    }

    public void leaveGame() {
        HashMap<String, Object> dict = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("leaveGame", json);
    }

    /**
     * msg is dispatched as given, without the JSON wrapping the other events use.
     */
    public void receiveMsg(String msg) {
        // 向script发送收到的信息
        JsbBridgeWrapper.getInstance().dispatchEventToScript("receiveMsg", msg);
    }

    public void searchFinish() {
        Map<String, Object> dict = new HashMap<>();
        Gson gson = new Gson();
        String json = gson.toJson(dict);
        JsbBridgeWrapper.getInstance().dispatchEventToScript("searchFinish", json);
    }

    /**
     * Opens the store page of this app's own package. It tries the market scheme first; if no
     * activity resolves that, it falls back to an https store page. If neither resolves, it logs
     * and returns without starting anything.
     */
    public void showAppOpen() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.context.getPackageName()));

            if (intent.resolveActivity(this.context.getPackageManager())==null){
                //                没GMS 改用浏览器打开GP网页
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + this.context.getPackageName()));

                if (intent.resolveActivity(this.context.getPackageManager())==null){
                    Log.i(TAG, "没有Google Play 也没有浏览器");
                    return;
                }

            }
            // No FLAG_ACTIVITY_NEW_TASK is set, so starting the activity depends on context being
            // an Activity.
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.i(TAG, "GoogleMarket Intent not found");
        }
    }


}
