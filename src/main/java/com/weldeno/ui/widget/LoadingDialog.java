/*
 * Keeps one static Dialog with a spinner. start reuses it when it is already showing for the same
 * activity and otherwise replaces it. stop dismisses it and drops the reference.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One shared, not cancelable progress dialog.
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void start(Activity activity) {
        // A finishing activity cannot show a window, so nothing is started.
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            return;
        }
        stop();
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.show();
    }

    public static void stop() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when not showing, so the next start builds a fresh dialog.
            dialog = null;
        }
    }
}
