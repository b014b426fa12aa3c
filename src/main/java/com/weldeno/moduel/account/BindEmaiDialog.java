/*
 * Binds an email to the logged-in account. sendCode routes to EmailRequestApi.sendBindCode and
 * confirm to bindEmail, and both requests carry the login token. On success the session is marked
 * bound and AccountDialog hides its bind entry. A PersonalDialog, when one is given, reloads its
 * user info before this dialog closes.
 */
package com.weldeno.moduel.account;

import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.email.EmailRequestApi;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.Map;

/**
 * Binds an email to the logged-in account with a code sent to that email.
 */
public class BindEmaiDialog extends EmailCodeDialog {

    private AccountDialog   accountDialog;
    /**
     * May be null; it is only refreshed when present.
     */
    private PersonalDialog  personalDialog;

    /**
     * dialogAction only supplies the activity.
     */
    public BindEmaiDialog(AccountDialog accountDialog, PersonalDialog personalDialog, IDialogAction dialogAction) {
        super(dialogAction.getActivity(), "ch_bind_email_dialog");
        this.accountDialog  = accountDialog;
        this.personalDialog = personalDialog;
    }

    @Override
    void sendCode(String email, IRequestListener<Map<String, String>> listener) {
        EmailRequestApi.sendBindCode(email, listener);
    }

    @Override
    void confirm() {
        String email = checkedEmail();
        if (email == null) {
            return;
        }
        // The code is sent as typed (trimmed); the server checks it.
        String verifyCode = verifyEt.getText().toString().trim();
        LoadingDialog.start(activity);
        EmailRequestApi.bindEmail(email, verifyCode, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                SdkSession.getInstance().setIsBoundPhone("1");
                // accountDialog is called without a null check, so a caller must always pass one.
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
                // On failure the dialog stays open so the user can retry.
                CHToast.show(activity, message);
            }
        });
    }
}
