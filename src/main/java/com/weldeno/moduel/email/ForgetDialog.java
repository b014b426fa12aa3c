/*
 * A second name for ForgetPwdDialog2 in the email package, built from a LoginDialog.
 */
package com.weldeno.moduel.email;

import com.weldeno.moduel.login.ForgetPwdDialog2;
import com.weldeno.moduel.login.LoginDialog;

/**
 * 登录框的忘记密码弹框，逻辑全在ForgetPwdDialog2
 */
public class ForgetDialog extends ForgetPwdDialog2 {

    public ForgetDialog(LoginDialog loginDialog) {
        super(loginDialog);
    }
}
