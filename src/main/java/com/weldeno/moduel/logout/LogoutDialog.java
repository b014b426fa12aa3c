/*
 * Two-button confirmation: confirm closes the dialog and starts the logout request with the
 * listener given at construction, while cancel only closes it.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;

/**
 * 退出游戏确认弹窗
 */
public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    private TextView confirmTv;
    private TextView cancelTv;
    private IRequestListener<String> listener;

    public LogoutDialog(Activity activity, IRequestListener<String> listener) {
        super(activity, "ch_dialog_logout");
        this.listener = listener;
    }

    @Override
    protected void initDialog() {
        confirmTv = getView("logout_confirm_tv");
        cancelTv = getView("logout_cancel_tv");
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmTv) {
            // Dismissed before the request, so the reply arrives after the dialog is gone and only
            // the listener reports the outcome.
            dismiss();
            LogoutRequestApi.logout(activity, listener);
        } else if (v == cancelTv) {
            dismiss();
        }
    }
}
