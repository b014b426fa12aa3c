package com.weldeno.moduel.account;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.email.EmailRequestApi;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;

/**
 * Binds an email to the logged-in account with a code sent to that email.
 */
public class BindEmaiDialog extends BaseDialog implements View.OnClickListener {

    private EditText        emailEt, verifyEt;
    private TextView        sendCodeBtn, confirmBtn;
    private ImageView       closeImg;
    private CountDownTimer  countDownTimer;

    private AccountDialog   accountDialog;
    private PersonalDialog  personalDialog;

    public BindEmaiDialog(AccountDialog accountDialog, PersonalDialog personalDialog, IDialogAction dialogAction) {
        super(dialogAction.getActivity(), "ch_bind_email_dialog");
        this.accountDialog  = accountDialog;
        this.personalDialog = personalDialog;
    }

    @Override
    protected void initDialog() {
        emailEt     = getView("email_input_edit");
        verifyEt    = getView("verify_input_edit");
        sendCodeBtn = getView("send_verify_tv");
        confirmBtn  = getView("comfirm_btn_tv");
        closeImg    = getView("account_dialog_close_btn");

        sendCodeBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);
    }

    private void send() {
        String email = emailEt.getText().toString().trim();
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }
        LoadingDialog.start(activity);
        EmailRequestApi.sendBindCode(email, new IRequestListener<Map<String, String>>() {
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

    private void confirm() {
        String email = emailEt.getText().toString().trim();
        String verifyCode = verifyEt.getText().toString().trim();
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }
        LoadingDialog.start(activity);
        EmailRequestApi.bindEmail(email, verifyCode, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                SdkSession.getInstance().setIsBoundPhone("1");
                accountDialog.hideEmailBind();
                if (personalDialog != null) {
                    personalDialog.getUserInfo();
                }
                CHToast.show(activity, getString("string_account_bind_email_success"));
                dismiss();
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
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    sendCodeBtn.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    sendCodeBtn.setText(getString("string_send_2"));
                    sendCodeBtn.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
        sendCodeBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeBtn) {
            if (!ViewUtil.isFastClick()) {
                send();
            }
        } else if (v == confirmBtn) {
            if (!ViewUtil.isFastClick()) {
                confirm();
            }
        } else if (v == closeImg) {
            dismiss();
        }
    }
}
