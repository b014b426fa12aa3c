/*
 * Collects an email, a password and its repeat, and checks them locally. It sends the lower-cased
 * email and the MD5 hex of the password to loginRegister. On success it fires the AdjustMgr
 * register event, closes itself and hands the user name to the parent LoginDialog's success. On
 * failure it stops the spinner and shows the server message as a toast.
 */
package com.weldeno.moduel.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.LoginCallBack;

/**
 * 邮箱注册弹框，注册成功即登录
 */
public class RegisterDialog extends BaseLoginDialog implements View.OnClickListener {

    /**
     * Parent dialog: it supplies the activity and finishes the login once registration succeeds.
     */
    private LoginDialog loginDialog;
    private EditText emailEt; // 邮箱输入框
    private EditText pwdEt; // 密码输入框
    private EditText rePwdEt; // 再次确认密码输入框
    private TextView registerBtn; // 注册按钮
    private ImageView closeBtn; // 关闭按钮

    public RegisterDialog(LoginDialog loginDialog, LoginCallBack callback) {
        super(loginDialog.getActivity(), callback, "ch_dialog_register");
        this.loginDialog = loginDialog;
    }

    @Override
    protected void initDialog() {
        emailEt = getView("email_input_edit");
        pwdEt = getView("pwd_input_edit");
        rePwdEt = getView("again_pwd_input_edit");
        registerBtn = getView("register_btn_tv");
        closeBtn = getView("account_dialog_close_btn");
        registerBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    /**
     * 返回键只关闭注册框，登录框保留
     */
    @Override
    protected void handleBackAction() {
        dismiss();
    }

    private void register() {
        // lower-cased like the account that LoginDialog sends on login
        String email = emailEt.getText().toString().trim().toLowerCase();
        // Passwords are trimmed, so leading or trailing spaces never count toward the length or
        // the hash.
        String pwd = pwdEt.getText().toString().trim();
        String rePwd = rePwdEt.getText().toString().trim();

        // Checks run in the order email, match, then length, and the first failure shows its toast
        // and stops. For example, "abc" typed twice passes the match but fails the 5 to 20 length
        // check.
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }
        if (!TextUtils.equals(pwd, rePwd)) {
            CHToast.show(activity, getString("string_new_pws_different_2"));
            return;
        }
        if (!VerifyFormatUtil.verifyPassWord(pwd)) {
            CHToast.show(activity, getString("string_password_need_length_error_2"));
            return;
        }

        // The spinner is shared, and the failure branch below is where this dialog stops it.
        LoadingDialog.start(activity);
        // Only the MD5 hex of the password is sent, never the typed text.
        LoginRequestApi.loginRegister(email, CryptionUtil.encodeMd5(pwd), "1", new IRequestListener<String>() {
            @Override
            public void success(String userName) {
                AdjustMgr.getInstance().registerEvent();
                dismiss();
                // logged in now: the login dialog finishes as after its own login
                loginDialog.success(userName);
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == registerBtn) {
            if (!ViewUtil.isFastClick()) {
                register();
            }
        } else if (v == closeBtn) {
            dismiss();
        }
    }
}
