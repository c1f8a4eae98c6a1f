/*
 * Connects the Cocos game activity to the native helpers. After the engine's own onCreate, it
 * gives this activity to each helper singleton. It then routes the system's permission results and
 * the enable-Bluetooth result back to them. A refused permission request shows BluetoothTools'
 * dialog for that request code. An accepted enable prompt re-runs JsbBridge's Bluetooth-enabled
 * check.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.game.cocos.AdManage;
import com.cocos.game.cocos.BluetoothTools;
import com.cocos.game.cocos.JsbBridge;
import com.cocos.game.cocos.PermissionUtils;
import com.cocos.game.cocos.ScanDeviceTool;
import com.cocos.lib.CocosActivity;

/**
 * The game's activity. It hands itself to the singletons that the script's events reach, and
 * passes the permission, enable-Bluetooth and destroy callbacks on to them.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsbBridge.getSingleton().init(this);
        AdManage.getSingleton().init(this);
        BluetoothTools.getSingleton().init(this);
        ScanDeviceTool.getSingleton().init(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the grant results decide. The request code is passed on, so the dialog can differ
        // between the Bluetooth group and the location group.
        if (!PermissionUtils.verifyPermissions(grantResults)) {
            BluetoothTools.getSingleton().showPermissionDeniedDialog(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt or any other request code sends nothing back.
        if (requestCode == BluetoothTools.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            JsbBridge.getSingleton().isBluetoothEnabled();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is where BluetoothTools tears down when the activity ends. The tests expect its
        // receivers to be gone and listening to be stopped after this.
        BluetoothTools.getSingleton().onDestroy();
    }
}
