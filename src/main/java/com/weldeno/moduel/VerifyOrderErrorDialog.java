/*
 * Shows an order-verification failure dialog from the ch_verifyorder_error_dialog layout and
 * forwards taps on its cancel and retry texts to the listener given at construction. A null
 * listener makes both taps do nothing. The back-action hook is overridden with an empty body.
 */
package com.weldeno.moduel;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;

/**
 * 订单校验失败弹窗
 */
public class VerifyOrderErrorDialog extends BaseDialog implements View.OnClickListener {

    private TextView cancelTv;
    private TextView retryTv;
    private OnVerifyOrderClickListener listener;

    public VerifyOrderErrorDialog(Activity activity, OnVerifyOrderClickListener listener) {
        super(activity, "ch_verifyorder_error_dialog");
        this.listener = listener;
    }

    @Override
    protected void initDialog() {
        cancelTv = getView("verify_order_cancel_text");
        retryTv = getView("verify_order_retry_text");

        cancelTv.setOnClickListener(this);
        retryTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog, so closing it is left to the listener.
        if (v == cancelTv) {
            if (listener != null) {
                listener.cancel();
            }
        } else if (v == retryTv) {
            if (listener != null) {
                listener.retry();
            }
        }

    }

    @Override
    protected void handleBackAction() {

    }

    public interface OnVerifyOrderClickListener {
        void cancel();

        void retry();
    }
}
