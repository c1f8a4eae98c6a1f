/*
 * Keeps one lazily created instance that connects the Android Bluetooth adapter and a chat service
 * to the game layer through JsbBridge. init must run first: it stores the context (later cast to
 * AppActivity), registers one receiver for discovery broadcasts, gets the default adapter and
 * builds the chat service around a handler. searchDevice refills a shared device list with bonded
 * devices, and discovery broadcasts then append named unbonded ones. connectDevice picks a device
 * from that list by index. Handler messages from the chat service are forwarded to the game as
 * start, incoming text, failure, loss and leave events.
 */
package com.cocos.game.cocos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothTools {

    private final static String TAG = "BluetoothTools";

    /**
     * getSingleton creates this on first call without locking, and onDestroy clears it, so the
     * next getSingleton returns a fresh instance that has not been through init.
     */
    private static BluetoothTools single = null;
    public static BluetoothTools getSingleton(){
        if (single == null) {
            single = new BluetoothTools();
        }
        return  single;
    }

    private Context context = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    /**
     * Shared by searchDevice, the broadcast receiver and connectDevice, and kept unique by
     * hardware address; the index the game sends to connectDevice is a position in this list as
     * last pushed through bluetoothDevice.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Set in connectDevice, passed to gameStart once the chat service reports a device name, and
     * reset to null when the link drops to listen or none.
     */
    private String fangzhuUserId = null;

    /**
     * Expects JSON with "index" and "userId". Gson reads untyped numbers into a HashMap as Double,
     * so {"index":2,"userId":"u1"} yields "2.0", which is parsed and truncated to 2, the third
     * device. A missing key throws NullPointerException, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void connectDevice(String json) {

        Map<String,Object> map = new Gson().fromJson(json, HashMap.class);
        Double indexNum = Double.parseDouble(map.get("index").toString());
        String userId = map.get("userId").toString();
        Log.i(TAG, "connectBluetooth index:" + indexNum + ",userId:" + userId);
        fangzhuUserId = userId;
        BluetoothDevice device = deviceList.get(indexNum.intValue());
        mChatService.connect(device, true);
    }

    /**
     * False before init, or when getDefaultAdapter found no Bluetooth hardware and returned null.
     */
    public boolean isBluetoothSupport() {
        return mBluetoothAdapter != null;
    }

    @SuppressLint("MissingPermission")
    public void turnOnBlueTooth() {
        // The user's answer comes back to the activity's onActivityResult under REQUEST_ENABLE_BT
        // (1).
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((AppActivity) context).startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Dereferences the adapter directly, so it only works after init on a device where
     * isBluetoothSupport is true.
     */
    public boolean isBluetoothEnabled() {
        if (mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Only reads grants and never prompts. From Android 12 it needs all three Bluetooth runtime
     * permissions and both location permissions. On Android 6 to 11 it needs only both location
     * permissions. Below Android 6 it returns true, since those versions grant permissions at
     * install.
     */
    public boolean checkPermission() {
        // 检查蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.i(TAG, "蓝牙版本aaaaaaaaa=====");
            boolean hasBluetoothPermission = onlyCheckBluetoothPermissions();
            if (!hasBluetoothPermission)
            {
                return false;
            }
            boolean hasLocationPermission = onlyCheckLocationPermissions();
            if (!hasLocationPermission)
            {
                return false;
            }
            return true;
        } else {
            Log.i(TAG, "蓝牙版本bbbbb====");
            // Android 6~11 只需要检查位置权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasLocationPermission = onlyCheckLocationPermissions();
                if (!hasLocationPermission)
                {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Same branches as checkPermission, but it calls the variants that also request what is
     * missing. Because it returns at the first missing group, a call with Bluetooth permissions
     * missing does not request location in the same pass. The grant result reaches the activity
     * later under code 1001 or 1002.
     */
    public boolean needPermission() {
        // 检查蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.i(TAG, "蓝牙版本aaaaaaaaa");
            boolean hasBluetoothPermission = checkBluetoothPermissions();
            if (!hasBluetoothPermission)
            {
                return false;
            }
            boolean hasLocationPermission = checkLocationPermissions();
            if (!hasLocationPermission)
            {
                return false;
            }
            return true;
        } else {
            Log.i(TAG, "蓝牙版本bbbbb");
            // Android 6~11 只需要检查位置权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasLocationPermission = checkLocationPermissions();
                if (!hasLocationPermission)
                {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    public boolean checkBluetoothPermissions() {

        // Android 12+ 需要新的蓝牙权限
        AppActivity activity = (AppActivity) context;
        boolean scanPermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_SCAN);
        boolean advertisePermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE);
        boolean connectPermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
        // One denied permission is enough to re-request all three together under code 1001, which
        // showPermissionDeniedDialog maps to the Bluetooth message.
        boolean permissions = scanPermission && advertisePermission && connectPermission;
        if (!permissions) {
            String[] permission = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };

            PermissionUtils.requestPermission(
                    activity,
                    permission,
                    1001
            );
            return false;
        }
        return true;
    }

    public boolean checkLocationPermissions() {
        // 检查位置权限 (Android M+ 都需要)
        AppActivity activity = (AppActivity) context;
        boolean fineLocationPermission = PermissionUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationPermission = PermissionUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine and coarse must both be granted; otherwise both are requested under code 1002.
        boolean permissions = fineLocationPermission && coarseLocationPermission;
        if (!permissions) {
            String[] permission = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            PermissionUtils.requestPermission(
                    activity,
                    permission,
                    1002
            );
            return false;
        }
        return true;
    }

    /**
     * Same test as checkBluetoothPermissions, without issuing a request.
     */
    public boolean onlyCheckBluetoothPermissions() {

        // Android 12+ 需要新的蓝牙权限
        AppActivity activity = (AppActivity) context;
        boolean scanPermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_SCAN);
        boolean advertisePermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE);
        boolean connectPermission = PermissionUtils.hasPermission(activity, Manifest.permission.BLUETOOTH_CONNECT);
        boolean permissions = scanPermission && advertisePermission && connectPermission;
        if (!permissions) {
            return false;
        }
        return true;
    }

    /**
     * Same test as checkLocationPermissions, without issuing a request.
     */
    public boolean onlyCheckLocationPermissions() {
        // 检查位置权限 (Android M+ 都需要)
        AppActivity activity = (AppActivity) context;
        boolean fineLocationPermission = PermissionUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationPermission = PermissionUtils.hasPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permissions = fineLocationPermission && coarseLocationPermission;
        if (!permissions) {
            return false;
        }
        return true;
    }

    public void showPermissionDeniedDialog(int requestCode) {
        String message;
        // Code 1002 gives the location text, while 1001 and any other code fall through to the
        // Bluetooth text.
        switch (requestCode) {
            case 1002:
                message = "Location permission denied, please manually grant permission in the application settings";
                break;
            case 1001:
            default:
                message = "Bluetooth permission denied, please manually grant permission in the application settings";
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Ok opens this app's system settings page; Cancel only dismisses the
                        // dialog.
                        openAppSettings();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void openAppSettings() {
        AppActivity activity = (AppActivity) context;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI tells the details settings screen which app to show.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * The same receiver is registered three times, once per action, so every discovery broadcast
     * goes to mReceiver.onReceive. Each extra call to init registers it again and replaces the
     * adapter and chat service.
     */
    public void init(Context context) {
        this.context = context;
        // 注册广播用于接收发现的设备
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        this.context.registerReceiver(mReceiver, filter);
        // 注册广播用于接收开始搜索蓝牙设备
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        this.context.registerReceiver(mReceiver, filter);
        // 注册广播用于接收搜索蓝牙设置完成
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.context.registerReceiver(mReceiver, filter);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(context, mHandler);
    }

    /**
     * Needs a prior init, because context is null until then. unregisterReceiver removes every
     * filter registered for mReceiver. The singleton is then dropped.
     */
    public void onDestroy() {
        context.unregisterReceiver(mReceiver);
        stopService();
        single = null;
    }

    @SuppressLint("MissingPermission")
    public void searchDevice() {
        // Clearing the list and pushing it empty makes the game drop stale entries before bonded
        // devices are added.
        deviceList.clear();
        JsbBridge.getSingleton().bluetoothDevice(deviceList);
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        Log.i(TAG, "BondedDevices size:" + pairedDevices.size() + "===" + mBluetoothAdapter.getName());
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice d : pairedDevices) {
                // Bonded devices without a name are left out, the same rule the receiver applies
                // to found ones.
                if (d.getName() == null) {
                    continue;
                }
                boolean has = false;
                // Linear scan by address; a device is added only if no entry has the same address.
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothDevice d0 = deviceList.get(i);
                    String address = d0.getAddress();
                    String address1 = d.getAddress();
                    if(address.equals(address1))
                    {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    continue;
                }
                deviceList.add(d);
            }
            // Pushed only when at least one bonded device exists; otherwise the empty push above
            // stands until discovery reports.
            JsbBridge.getSingleton().bluetoothDevice(deviceList);
        }
        Log.i(TAG, "startDiscovery");
        // A running discovery is cancelled so the new scan starts over. Found devices then arrive
        // through mReceiver and are appended to this list.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    @SuppressLint("MissingPermission")
    public void cancelSearchDevice() {
        // Unlike searchDevice, this tolerates a missing adapter.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // The cleared list is not pushed, so the game keeps its last copy until the next
        // bluetoothDevice call.
        deviceList.clear();
    }

    @SuppressLint("MissingPermission")
    public void ensureDiscoverable() {
        // Asks the system to make this device discoverable for 300 seconds, but only when it is
        // not already connectable and discoverable.
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            ((AppActivity) context).startActivity(discoverableIntent);
        }
    }

    public void startService() {
        mChatService.start();
    }

    public void stopService() {
        mChatService.stop();
    }

    public void sendMsg(String message) {
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            // An empty string sends nothing, and a null message throws. getBytes uses the platform
            // default charset, which is UTF-8 on Android.
            mChatService.write(send);

        }
    }

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new Handler() {
        // Created with the no-argument Handler constructor while this instance is built, so it is
        // bound to the looper of the thread that first calls getSingleton, and the chat service's
        // messages are handled there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "message state change:" + msg.arg1);
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            Log.i(TAG, "connected");
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            Log.i(TAG, "connecting");
                            break;
                        case BluetoothChatService.STATE_LISTEN:
                        // Both states mean no active link: the game is told to leave, and the
                        // stored user id is cleared, so a later gameStart without a new
                        // connectDevice passes null.
                        case BluetoothChatService.STATE_NONE:
                            Log.i(TAG, "listen none");
                            JsbBridge.getSingleton().leaveGame();
                            fangzhuUserId = null;
                            break;
                    }
                    break;
                case Constants.MESSAGE_WRITE:
                    // Echoes of sent data are ignored.
                    break;
                case Constants.MESSAGE_READ:
                    // The chat service must post the received text as a String in obj, or this
                    // cast throws ClassCastException.
                    String readMessage = (String)(msg.obj);
                    JsbBridge.getSingleton().receiveMsg(readMessage);
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    Log.i(TAG, "message device name:"  + msg.getData().getString(Constants.DEVICE_NAME));
                    // The device name message marks the connection as ready; gameStart gets the
                    // user id saved by connectDevice.
                    JsbBridge.getSingleton().gameStart(fangzhuUserId);
                    break;
                case Constants.MESSAGE_TOAST:
                    Log.i(TAG, "message toast:" + msg.getData().getString(Constants.TOAST));
                    break;
                case Constants.CONNECTION_FAILED:
                    JsbBridge.getSingleton().connectionFailed();
                    break;
                case Constants.CONNECTION_LOST:
                    JsbBridge.getSingleton().connectionLost();
                    break;
            }
        }
    };

    /**
     * Request code passed with the enable-Bluetooth intent in turnOnBlueTooth.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    // 广播接收器
    @SuppressLint("MissingPermission")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 获取设备信息
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because searchDevice has already listed the named
                // ones.
                if (device == null || device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    return;
                }
                // Logged before the name check, so unnamed devices still appear in the log.
                Log.i(TAG, device.getName() + "\n" + device.getAddress());
                if (device.getName() == null) {
                    return;
                }
                boolean has = false;
                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothDevice d0 = deviceList.get(i);
                    String address = d0.getAddress();
                    String address1 = device.getAddress();
                    if(address.equals(address1))
                    {
                        has = true;
                        break;
                    }
                }

                if (has) {
                    return;
                }
                deviceList.add(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i(TAG, "discovery start");
                return;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i(TAG, "discovery finish");
                // searchFinish is sent before the final list push that follows the if chain.
                JsbBridge.getSingleton().searchFinish();
            } else {
                return;
            }
            JsbBridge.getSingleton().bluetoothDevice(deviceList);
        }
    };
}
