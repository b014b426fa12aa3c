/*
 * Small device helpers: seconds since the epoch, hiding the soft keyboard for a view's window, and
 * a device number kept in SharedPreferences through SpUtil.
 */
package com.weldeno.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY_DEVICE_NO = "muu_device_no";

    public static long getUnixTimestamp() {
        // Integer division drops the milliseconds; for example, 12345 ms becomes 12 s.
        return System.currentTimeMillis() / 1000;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A random id made on first use and kept in SpUtil.
     */
    public static String getDeviceNo(Context context) {
        String deviceNo = SpUtil.getString(context, KEY_DEVICE_NO, "");
        // An empty stored value counts as missing, so a new UUID is made and saved, and later
        // calls read that saved value back.
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = UUID.randomUUID().toString();
            SpUtil.putString(context, KEY_DEVICE_NO, deviceNo);
        }
        return deviceNo;
    }
}
