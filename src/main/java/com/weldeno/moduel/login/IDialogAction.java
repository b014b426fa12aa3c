/*
 * Single-method contract for dialogs that can hand out their host activity.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

public interface IDialogAction {
    Activity getActivity();
}
