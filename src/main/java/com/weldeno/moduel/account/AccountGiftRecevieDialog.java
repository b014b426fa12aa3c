/*
 * Dialog that shows the name and code of a gift just received. The copy button puts the code on
 * the clipboard through the app context held by SdkSession and shows a toast. The close image
 * dismisses the dialog, and the back key does the same through BaseDialog. While setting up its
 * views it asks the AccountGiftDialog that opened it to reload its gift list.
 */
package com.weldeno.moduel.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;

/**
 * Shows the code of a gift just received, with a copy button.
 */
public class AccountGiftRecevieDialog extends BaseDialog implements View.OnClickListener {

    private TextView            nameTv, codeTv, copyBtn;
    private ImageView           closeImg;
    /**
     * The gift list this dialog was opened from; initDialog tells it to reload.
     */
    private AccountGiftDialog   giftDialog;
    private String              name;
    private String              code;

    /**
     * dialogAction only supplies the activity and is not kept.
     */
    public AccountGiftRecevieDialog(AccountGiftDialog giftDialog, IDialogAction dialogAction, String name, String code) {
        super(dialogAction.getActivity(), "ch_account_gift_receive_dialog");
        this.giftDialog = giftDialog;
        this.name       = name;
        this.code       = code;
    }

    @Override
    protected void initDialog() {
        nameTv      = getView("gift_receive_name_tv");
        codeTv      = getView("gift_receive_code_tv");
        copyBtn     = getView("gift_receive_copy_tv");
        closeImg    = getView("account_dialog_close_btn");

        nameTv.setText(name);
        codeTv.setText(code);
        copyBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);

        // The received gift changes its row in the list behind this dialog.
        giftDialog.getAllGiftInfoRequest();
    }

    @Override
    public void onClick(View v) {
        if (v == copyBtn) {
            // The clipboard service is taken from the session's app context rather than from the
            // dialog's activity.
            ClipboardManager clipboardManager = (ClipboardManager) SdkSession.getInstance().getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the code is copied; the clip label is a fixed string.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", code));
            CHToast.show(activity, getString("string_gift_code_copy_success_2"));
        } else if (v == closeImg) {
            // Closing needs no further step, because the list was already reloaded when the dialog
            // was set up.
            dismiss();
        }
    }
}
