/*
 * Email-driven password reset: the user requests a code for an address, then submits that code
 * with the new password entered twice. Four TextWatchers keep one flag per field and enable the
 * confirm button only while all four fields are non-empty. send() validates the email and, on
 * server success, starts a 60-second countdown that disables the send button. confirm() validates
 * the email, the password match and the password format before sending the hashed password. Every
 * click goes through the single onClick, which drops rapid repeats, and onStop cancels any running
 * countdown.
 */
package com.weldeno.moduel.login;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.email.EmailRequestApi;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.VerifyFormatUtil;
import com.weldeno.utils.ViewUtil;

import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 忘记密码弹框
 *
 */
public class ForgetPwdDialog2 extends BaseDialog implements View.OnClickListener {



    private EditText emailEt; // 邮箱输入框
    private EditText verifyEt; // 验证码输入框
    private EditText newPwdEt; // 新密码输入框
    private EditText reNewPwdEt; // 再次确认密码输入框
    private TextView sendCodeBtn; // 发送验证码按钮
    private TextView confirm; // 确认修改按钮
    private ImageView closeBtn; // 关闭按钮

    private CountDownTimer countDownTimer;

    /**
     * One flag per input, true while that field has any characters; length is checked untrimmed,
     * so a field of spaces counts as filled even though confirm() trims it to empty.
     */
    private Boolean isEmailInput = false;
    private Boolean isVerifyInput = false;
    private Boolean isNewPwdInput = false;
    private Boolean isReNewPwdInput = false;
    
    /**
     * Only the activity is taken from iDialogAction; the object itself is not kept.
     */
    public ForgetPwdDialog2(IDialogAction iDialogAction){
        super(iDialogAction.getActivity(), "ch_forget_pwd_dialog");
        
    }

    @Override
    protected void initDialog() {
        emailEt = getView("email_input_edit");
        verifyEt = getView("verify_input_edit");
        newPwdEt = getView("pwd_input_edit");
        reNewPwdEt = getView("again_pwd_input_edit");
        sendCodeBtn = getView("reset_pwd_send_verify_tv");
        confirm = getView("comfirm_btn_tv");
        closeBtn = getView("account_dialog_close_btn");

        sendCodeBtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        // The watchers are attached after the views are looked up, because each watcher writes to
        // confirm.
        setEvent();
    }

    private void setEvent() {
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher updates its own flag, then enables confirm only if the other three
                // flags are also set; clearing any field disables confirm at once.
                if (s.length() > 0) {
                    isEmailInput = true;
                    if (isVerifyInput && isNewPwdInput && isReNewPwdInput) {
                        confirm.setEnabled(true);
                    } else {
                        confirm.setEnabled(false);
                    }
                } else {
                    isEmailInput = false;
                    confirm.setEnabled(false);
                }
            }
        });

        verifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the email watcher, applied with the verification-code flag.
                if (s.length() > 0) {
                    isVerifyInput = true;
                    if (isEmailInput && isNewPwdInput && isReNewPwdInput) {
                        confirm.setEnabled(true);
                    } else {
                        confirm.setEnabled(false);
                    }
                } else {
                    isVerifyInput = false;
                    confirm.setEnabled(false);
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
                // Same rule, applied with the new-password flag.
                if (s.length() > 0) {
                    isNewPwdInput = true;
                    if (isEmailInput && isVerifyInput && isReNewPwdInput) {
                        confirm.setEnabled(true);
                    } else {
                        confirm.setEnabled(false);
                    }
                } else {
                    isNewPwdInput = false;
                    confirm.setEnabled(false);
                }
            }
        });

        reNewPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule, applied with the repeat-password flag.
                if (s.length() > 0) {
                    isReNewPwdInput = true;
                    if (isEmailInput && isVerifyInput && isNewPwdInput) {
                        confirm.setEnabled(true);
                    } else {
                        confirm.setEnabled(false);
                    }
                } else {
                    isReNewPwdInput = false;
                    confirm.setEnabled(false);
                }
            }
        });
    }

    /**
     * 确认修改
     */
    private void confirm() {
        final String email = emailEt.getText().toString().trim();
        String verifyCode = verifyEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();
        String reNewPwd = reNewPwdEt.getText().toString().trim();

        // The checks run in this order and stop at the first failure, showing one toast: email
        // format, then whether the two passwords match, then VerifyFormatUtil's password rule,
        // then the pattern below. The verification code is not checked locally.
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }
        if(!TextUtils.equals(newPwd, reNewPwd)) {
            CHToast.show(activity, getString("string_new_pws_different_2"));
            return;
        }
        if (!VerifyFormatUtil.verifyPassWord(newPwd)) {
            CHToast.show(activity, getString("string_password_need_length_error_2"));
            return;
        }
        // Matches the whole string against 5 to 20 ASCII letters or digits: "abc12" passes,
        // "abc_12" fails on the underscore and "abcd" fails on length.
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]{5,20}");
        if (!pattern.matcher(newPwd).matches()) {
            CHToast.show(activity, getString("string_password_format_error_tips_2"));
            return;
        }

        LoadingDialog.start(activity);
        // Only the CryptionUtil.encodeMd5 form of the password goes into the request. On success
        // the dialog closes; on failure the server message is shown and the fields are kept.
        EmailRequestApi.modifyPwd(email, verifyCode, CryptionUtil.encodeMd5(newPwd), new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject result) {
                LoadingDialog.stop();
                dismiss();
                CHToast.show(activity, getString("string_reset_pwd_success_2"));
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void send() {
        String email = emailEt.getText().toString().trim();
        // 验证邮箱
        if (!VerifyFormatUtil.verifyEmail(email)) {
            CHToast.show(activity, getString("string_please_input_correct_email_format_2"));
            return;
        }

        // The loading dialog is stopped in both callbacks, so every outcome of the request ends
        // it.
        LoadingDialog.start(activity);
        // 向服务器提交
        EmailRequestApi.sendCode(email, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();

                CHToast.show(activity, getString("string_email_success_send_to_email_2"));

                // 开始计时（60s）
                showVerifyCodeBtn();
            }

            @Override
            public void failed(int code, String message) {
                LoadingDialog.stop();
                CHToast.show(activity, message);
            }
        });
    }


    /**
     * 验证码按钮变成(60s)
     */
    private void showVerifyCodeBtn() {
        // The timer is built once and restarted by each later successful send; it runs 60,000 ms
        // in 1,000 ms steps.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long l) {
                    // Shows whole seconds left, rounded down: 59,400 ms remaining displays as
                    // "59s".
                    sendCodeBtn.setText(l / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // When the count ends, the button gets its send label back and is re-enabled
                    // so a new code can be requested.
                    sendCodeBtn.setText(getString("string_send_2"));
                    sendCodeBtn.setEnabled(true);
                }
            };
        }
        countDownTimer.start();
        // Disabled right after start, so no second send can begin during the countdown.
        sendCodeBtn.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        if (v == sendCodeBtn) {
            // Taps for which ViewUtil.isFastClick() returns true are ignored, so a double tap
            // sends one request.
            if (!ViewUtil.isFastClick()) {
                send();
            }
        } else if (v == confirm) {
            if (!ViewUtil.isFastClick()) {
                confirm();
            }
        } else if (v == closeBtn) {
            // Closing needs no check; onStop then cancels the timer.
            dismiss();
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
