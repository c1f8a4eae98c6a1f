/*
 * Wraps the AndroidX permission calls: checking one permission, requesting several, and verifying
 * the grant results that a request returns.
 */
package com.cocos.game.cocos;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * 判断权限是否已经授权
     */


    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限
     */
    public static void requestPermission(Activity activity, String[] permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    /**
     * Returns true only if every entry is 0 (PERMISSION_GRANTED), and returns false at the first
     * other value. An empty array gives true. For {0,-1}, i=0 continues and i=1 returns false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        boolean allGranted = false;
        int length = grantResults.length;
        for (int i = 0; ; i++) {
            if (i >= length) {
                allGranted = true;
            }
            if ((i < length) && (grantResults[i] == 0)) {
                continue;
            }
            return allGranted;
        }
    }
}
