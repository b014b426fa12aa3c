/*
 * Looks up string resources by name at runtime and debounces clicks through one static timestamp
 * that every caller shares.
 */
package com.weldeno.utils;

import android.content.Context;

public class ViewUtil {
    private static final long CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static String getString(Context context, String name) {
        // A name with no matching resource gives id 0, for which getString throws.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * True when the last accepted click was less than CLICK_INTERVAL ms ago.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the window: taps 400 and 600 ms after an accepted one give
        // rejected, then accepted, because the rejection leaves the start unchanged.
        lastClickTime = now;
        return false;
    }
}
