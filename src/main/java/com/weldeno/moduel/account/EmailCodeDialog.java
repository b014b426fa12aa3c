/*
 * Base for dialogs where the user types an email, asks for a code and then confirms. initDialog
 * binds the shared views by fixed ids, and subclasses that override it must call super first. send
 * checks the email, shows loading and calls the subclass's sendCode; on success it starts a 60 s
 * countdown that keeps the send button disabled. Subclasses supply confirm and may override close.
 * Clicks on send and confirm are dropped when ViewUtil.isFastClick reports a rapid repeat.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;

/**
 * Shared part of the dialogs that mail a code to an email: the send button with its 60 s countdown.
 */
abstract class EmailCodeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Protected so subclasses can read the code and email in confirm.
     */
    protected EditText      emailEt, verifyEt;
    private TextView        sendCodeBtn, confirmBtn;
    private ImageView       closeImg;
    /**
     * Created on the first successful send and restarted on later ones.
     */
    private CountDownTimer  countDownTimer;

    EmailCodeDialog(Activity activity, String layoutName) {
        super(activity, layoutName);
    }

    @Override
    protected void initDialog() {
        emailEt     = getView("email_input_edit");
        verifyEt    = getView("verify_input_edit");
        sendCodeBtn = getView("send_verify_tv");
        // Every subclass layout needs these ids; a missing one makes getView return null and the
        // listener setup below fail.
        confirmBtn  = getView("comfirm_btn_tv");
        closeImg    = getView("account_dialog_close_btn");

        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);
    }

    abstract void sendCode(String email, IRequestListener<Map<String, String>> listener);

    abstract void confirm();

    /**
     * Default close; AccountUpdateDialog overrides it to show the float again.
     */
    void close() {
        dismiss();
    }

    /**
     * The typed email, or null after the format toast.
     */
    String checkedEmail() {
        // The email is trimmed before the format check, and the same trimmed text is returned.
        String email = emailEt.getText().toString().trim();
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return null;
        }
        return email;
    }

    private void send() {
        String email = checkedEmail();
        if (email == null) {
            return;
        }
        LoadingDialog.start(activity);
        // Loading is stopped on both outcomes, and only success starts the countdown.
        sendCode(email, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                CHToast.show(activity, getString("string_email_success_send_to_email_2"));
                showVerifyCodeBtn();
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
            }
        });
    }

    private void showVerifyCodeBtn() {
        if (countDownTimer == null) {
            // 60 s with 1 s ticks; onTick shows whole seconds by integer division, for example
            // 45300 ms left shows "45s".
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    sendCodeBtn.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the label goes back to the send text and the button
                    // accepts clicks again.
                    sendCodeBtn.setText(getString("string_send_2"));
                    sendCodeBtn.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
        // Disabled right after starting, so no second code can be requested during the countdown.
        sendCodeBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeBtn) {
            // A rapid repeat tap is ignored, so one tap sends one request.
            if (!ViewUtil.isFastClick()) {
                send();
            }
        } else if (v == confirmBtn) {
            if (!ViewUtil.isFastClick()) {
                confirm();
            }
        } else if (v == closeImg) {
            close();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A closed dialog's countdown stops with it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
