/*
 * Shows a password-change dialog with old, new and confirmation fields, whose submit button is
 * enabled only while all three fields hold text. Each field's text watcher sets its own flag and
 * then recomputes the button state from all three flags. On submit, the new and confirmation
 * values must match after trimming and must differ from the old value. Both passwords are then
 * MD5-encoded and sent through UserRequestApi.modifyPwd behind a loading indicator. Success closes
 * the dialog with a toast, and failure shows the server's message.
 */
package com.weldeno.moduel.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;

public class ModifyPwdDialog extends BaseDialog implements View.OnClickListener {

    private TextView        modifyPwdBtn;
    private EditText        oldPwdEt, newPwdEt, againPwdEt;
    private ImageView       closeImg;

    /**
     * One flag per field, true while that field has at least one character; the submit button is
     * enabled only when all three are true at once.
     */
    private boolean         isOldPwdInput, isNewPwdInput, isAgainNewPwdInput;

    public ModifyPwdDialog(IDialogAction dialogAction) {
        // Only the activity is taken from dialogAction; the action object itself is not stored.
        super(dialogAction.getActivity(), "ch_account_modify_pwd_dialog");
    }

    @Override
    protected void initDialog() {
        // Views must be looked up before editEvent runs, because the watchers it installs read
        // modifyPwdBtn on every text change.
        modifyPwdBtn    = getView("modify_pwd_btn_tv");
        oldPwdEt        = getView("old_pwd_input_edit");
        newPwdEt        = getView("new_pwd_input_edit");
        againPwdEt      = getView("again_pwd_input_edit");
        closeImg        = getView("account_dialog_close_btn");
        modifyPwdBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);

        editEvent();
    }

    private void editEvent() {
        oldPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: old field gets text while the confirmation field is still empty, so
                // isOldPwdInput becomes true but the button stays disabled. Clearing any field
                // disables the button at once, whatever the other flags say.
                if (s.length() > 0) {
                    isOldPwdInput = true;
                    if (isNewPwdInput && isAgainNewPwdInput) {
                        modifyPwdBtn.setEnabled(true);
                    } else {
                        modifyPwdBtn.setEnabled(false);
                    }
                } else {
                    isOldPwdInput = false;
                    modifyPwdBtn.setEnabled(false);
                }
            }
        });

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the old-password watcher, with the other two flags checked.
                if (s.length() > 0) {
                    isNewPwdInput = true;
                    if (isOldPwdInput && isAgainNewPwdInput) {
                        modifyPwdBtn.setEnabled(true);
                    } else {
                        modifyPwdBtn.setEnabled(false);
                    }
                } else {
                    isNewPwdInput = false;
                    modifyPwdBtn.setEnabled(false);
                }
            }
        });

        againPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule again; whichever field is filled last is the one that enables the
                // button.
                if (s.length() > 0) {
                    isAgainNewPwdInput = true;
                    if (isOldPwdInput && isNewPwdInput) {
                        modifyPwdBtn.setEnabled(true);
                    } else {
                        modifyPwdBtn.setEnabled(false);
                    }
                } else {
                    isAgainNewPwdInput = false;
                    modifyPwdBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == modifyPwdBtn) {
            // Taps that ViewUtil.isFastClick reports as too quick are dropped, so repeated taps
            // cannot send several requests.
            if (!ViewUtil.isFastClick()) {
                // Both values are trimmed before comparing, so "abc " and "abc" count as the same
                // password.
                if (!TextUtils.equals(newPwdEt.getText().toString().trim(),
                        againPwdEt.getText().toString().trim())) {
                    CHToast.show(getContext(), getString("string_new_pws_different_2"));
                } else {
                    String oldPwd = oldPwdEt.getText().toString().trim();
                    String newPwd = newPwdEt.getText().toString().trim();
                    // This check runs on the trimmed plain text, before hashing.
                    if (TextUtils.equals(oldPwd, newPwd)) {
                        CHToast.show(getContext(), getString("string_old_new_pwd_identical_2"));
                    } else {
                        // The server receives MD5 digests of the trimmed values, never the typed
                        // text.
                        String oldPw = CryptionUtil.encodeMd5(oldPwd);
                        String newPw = CryptionUtil.encodeMd5(newPwd);
                        // The loading indicator is started here and stopped in both callbacks, so
                        // it is closed whether the request succeeds or fails.
                        LoadingDialog.start(activity);
                        UserRequestApi.modifyPwd(oldPw, newPw, new IRequestListener<Map<String, String>>() {
                            @Override
                            public void success(Map<String, String> source) {
                                LoadingDialog.stop();
                                // The toast uses the activity as its context, so it still shows
                                // after this dialog is dismissed.
                                ModifyPwdDialog.this.dismiss();
                                CHToast.show(activity, getString("string_modify_password_success_2"));
                            }

                            @Override
                            public void failed(int code, String message) {
                                LoadingDialog.stop();
                                CHToast.show(activity, message);
                            }
                        });
                    }
                }
            }
        } else if (v == closeImg) {
            // Closing leaves the typed text unsent.
            dismiss();
        }
    }
}
