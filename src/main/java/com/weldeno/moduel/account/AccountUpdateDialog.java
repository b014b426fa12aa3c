/*
 * Upgrades the logged-in guest to an email account. EmailCodeDialog handles the email field and
 * the code button, and sendCode here routes to UserRequestApi.sendAccountUpdateCode. confirm
 * checks the email and both passwords, then sends updateAccount with the MD5 of the password. On
 * success it updates the session, rewrites the saved account row, closes this dialog and an
 * AccountDialog opener, and shows the float window. from is 1 when opened by
 * AccountVisitorLoginDialog, and then closing without upgrading shows the float again.
 */
package com.weldeno.moduel.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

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
import com.rallero.api.LoginCallBack;

import java.util.Map;

/**
 * Guest account upgrade to an email account. from: 0 account menu, 1 visitor dialog.
 */
public class AccountUpdateDialog extends EmailCodeDialog {

    private EditText        pwdEt, againPwdEt;

    /**
     * The dialog that opened this one; after success it is dismissed too if it is an
     * AccountDialog.
     */
    private IDialogAction   dialogAction;
    private int             from;
    /**
     * Passed on to showFloatWindow after a successful upgrade.
     */
    private LoginCallBack   loginCallBack;

    public AccountUpdateDialog(IDialogAction dialogAction, int from, LoginCallBack loginCallBack) {
        super(dialogAction.getActivity(), "ch_account_update_dialog");
        this.dialogAction   = dialogAction;
        this.from           = from;
        this.loginCallBack  = loginCallBack;
    }

    @Override
    protected void initDialog() {
        // Must run first so the email, code and button views exist before the password fields are
        // read.
        super.initDialog();
        pwdEt       = getView("pwd_input_edit");
        againPwdEt  = getView("again_pwd_input_edit");
    }

    @Override
    void sendCode(String email, IRequestListener<Map<String, String>> listener) {
        UserRequestApi.sendAccountUpdateCode(email, listener);
    }

    @Override
    void confirm() {
        final String email = checkedEmail();
        if (email == null) {
            return;
        }
        // The code is not checked locally; the server accepts or rejects it.
        String verifyCode = verifyEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        String againPwd = againPwdEt.getText().toString().trim();

        // The match is checked before the format, so two different passwords give the mismatch
        // toast even when both are too short.
        if (!TextUtils.equals(pwd, againPwd)) {
            CHToast.show(activity, getString("string_new_pws_different_2"));
            return;
        }
        if (!VerifyFormatUtil.verifyPassWord(pwd)) {
            CHToast.show(activity, getString("string_password_need_length_error_2"));
            return;
        }

        // Only the MD5 goes to the server and into the local database; the plain password is not
        // kept.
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
                // saveUser reads the current user id from the session; the setters above change
                // only the type, bound flag and user name.
                saveUser(session.getCurrentUserId(), email, md5Pwd);

                CHToast.show(activity, getString("string_account_update_success"));
                dismiss();
                // Other openers, such as AccountVisitorLoginDialog, dismiss themselves before
                // opening this dialog, so only AccountDialog needs closing here.
                if (dialogAction instanceof AccountDialog) {
                    ((AccountDialog) dialogAction).dismiss();
                }
                MuuFloatClass.getInstance().showFloatWindow(activity, "1", true, loginCallBack);
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                // On failure the dialog stays open with its input, so the user can retry.
                CHToast.show(activity, message);
            }
        });
    }

    /**
     * The guest's saved row becomes a normal account, so later logins use email and password.
     */
    private void saveUser(String userId, String email, String md5Pwd) {
        // updateUser inserts nothing, so the row is looked up first and added when missing.
        Context context = SdkSession.getInstance().getAppContext();
        LoginUserInfo user = UserDBHelper.getUser(context, userId);
        // Example: with no saved row, a new entry holding only userId, type, email and password is
        // added with a fresh time. An existing row keeps its alias, login count and auto token.
        boolean isNew = user == null;
        if (isNew) {
            user = new LoginUserInfo();
            user.userId = userId;
        }
        user.type = LoginUserInfo.TYPE_NORMAL;
        user.userName = email;
        user.passwd = md5Pwd;
        if (isNew) {
            UserDBHelper.addUser(context, user);
        } else {
            UserDBHelper.updateUser(context, user);
        }
    }

    /**
     * Closing without upgrading: from the visitor dialog the float was hidden, so show it again.
     */
    @Override
    void close() {
        dismiss();
        // Only the visitor-dialog path (from 1) shows the float again; the account-menu path (from
        // 0) just closes.
        if (from == 1) {
            MuuFloatClass.getInstance().show();
        }
    }

    @Override
    protected void handleBackAction() {
        // The back key goes through close so that the float is shown again in the same cases.
        close();
    }
}
