/*
 * Offers a returning guest two choices. Update closes this dialog and opens AccountUpdateDialog
 * with from 1 and the same login callback. Later, or the back key, closes it and shows the float
 * again through MuuFloatClass.show.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.init.MuuFloatClass;
import com.rallero.api.LoginCallBack;

/**
 * Asks a returning guest to secure the account by upgrading it to an email account.
 */
public class AccountVisitorLoginDialog extends BaseDialog implements View.OnClickListener {

    private TextView        updateBtn, laterBtn;
    private LoginCallBack   callback;

    public AccountVisitorLoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, "ch_account_visitor_dialog");
        this.callback = callback;
    }

    @Override
    protected void initDialog() {
        updateBtn   = getView("visitor_update_btn_tv");
        laterBtn    = getView("visitor_later_btn_tv");
        updateBtn.setOnClickListener(this);
        laterBtn.setOnClickListener(this);
    }

    @Override
    protected void handleBackAction() {
        // Back acts like the later button: the dialog closes and the float is shown again.
        super.handleBackAction();
        MuuFloatClass.getInstance().show();
    }

    @Override
    public void onClick(View v) {
        if (v == updateBtn) {
            dismiss();
            // This dialog is passed only as the source of the activity; from 1 makes
            // AccountUpdateDialog show the float again if it is closed without upgrading.
            new AccountUpdateDialog(this, 1, callback).show();
        } else if (v == laterBtn) {
            dismiss();
            MuuFloatClass.getInstance().show();
        }
    }
}
