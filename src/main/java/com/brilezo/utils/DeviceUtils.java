/*
 * Returns the telephony device id and saves it in preferences under "device_id". When
 * READ_PHONE_STATE isn't granted, it falls back to the value saved earlier.
 */
package com.brilezo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.SPUtils;
import com.brilezo.base.MainApp;
import com.brilezo.http.net.ConfigPrefs;

public class DeviceUtils {

    public static String getDeviceId() {
        SPUtils sp = ConfigPrefs.getPrefs();
        TelephonyManager tm = (TelephonyManager) MainApp.getInstance().
                getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, this returns whatever an earlier call made with the permission
        // granted had stored.
        if (ActivityCompat.checkSelfPermission(MainApp.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return sp.getString("device_id");
        }
        String deviceId = tm.getDeviceId();
        // Each call made with the permission granted overwrites the saved id.
        sp.put("device_id", deviceId);
        return deviceId;
    }
}
