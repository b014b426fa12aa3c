package com.weldeno.moduel.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.local.UserDBHelper;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.moduel.login.LoginUserInfo;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.LoginCallBack;

import java.util.Map;

/**
 * Guest account upgrade to an email account. from: 0 account menu, 1 visitor dialog.
 */
public class AccountUpdateDialog extends BaseDialog implements View.OnClickListener {

    private EditText        emailEt, verifyEt, pwdEt, againPwdEt;
    private TextView        sendCodeBtn, confirmBtn;
    private ImageView       closeImg;
    private CountDownTimer  countDownTimer;

    private IDialogAction   dialogAction;
    private int             from;
    private LoginCallBack   loginCallBack;

    public AccountUpdateDialog(IDialogAction dialogAction, int from, LoginCallBack loginCallBack) {
        super(dialogAction.getActivity(), "ch_account_update_dialog");
        this.dialogAction   = dialogAction;
        this.from           = from;
        this.loginCallBack  = loginCallBack;
    }

    @Override
    protected void initDialog() {
        emailEt     = getView("email_input_edit");
        verifyEt    = getView("verify_input_edit");
        pwdEt       = getView("pwd_input_edit");
        againPwdEt  = getView("again_pwd_input_edit");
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
        UserRequestApi.sendAccountUpdateCode(email, new IRequestListener<Map<String, String>>() {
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
        final String email = emailEt.getText().toString().trim();
        String verifyCode = verifyEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        String againPwd = againPwdEt.getText().toString().trim();

        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }
        if (!TextUtils.equals(pwd, againPwd)) {
            CHToast.show(activity, getString("string_new_pws_different_2"));
            return;
        }
        if (!VerifyFormatUtil.verifyPassWord(pwd)) {
            CHToast.show(activity, getString("string_password_need_length_error_2"));
            return;
        }

        final String md5Pwd = CryptionUtil.encodeMd5(pwd);
        LoadingDialog.start(activity);
        UserRequestApi.updateAccount(email, md5Pwd, verifyCode, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                SdkSession session = SdkSession.getInstance();
                session.setAccountType("1");
                session.setIsBoundPhone("1");
                session.setUserName(email);
                saveUser(session.getCurrentUserId(), email, md5Pwd);

                CHToast.show(activity, getString("string_account_update_success"));
                dismiss();
                if (dialogAction instanceof AccountDialog) {
                    ((AccountDialog) dialogAction).dismiss();
                }
                MuuFloatClass.getInstance().showFloatWindow(activity, "1", true, loginCallBack);
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
            }
        });
    }

    /**
     * The guest's saved row becomes a normal account, so later logins use email and password.
     */
    private void saveUser(String userId, String email, String md5Pwd) {
        Context context = SdkSession.getInstance().getAppContext();
        LoginUserInfo user = UserDBHelper.getUser(context, userId);
        if (user == null) {
            user = new LoginUserInfo();
            user.userId = userId;
            user.type = LoginUserInfo.TYPE_NORMAL;
            user.userName = email;
            user.passwd = md5Pwd;
            UserDBHelper.addUser(context, user);
        } else {
            user.type = LoginUserInfo.TYPE_NORMAL;
            user.userName = email;
            user.passwd = md5Pwd;
            UserDBHelper.updateUser(context, user);
        }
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

    /**
     * Closing without upgrading: from the visitor dialog the float was hidden, so show it again.
     */
    private void close() {
        dismiss();
        if (from == 1) {
            MuuFloatClass.getInstance().show();
        }
    }

    @Override
    protected void handleBackAction() {
        close();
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
            close();
        }
    }
}
