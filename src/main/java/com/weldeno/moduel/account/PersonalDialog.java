/*
 * Shows the current user's account, level, points and bound email, loaded from the server shortly
 * after the dialog is set up. initDialog binds the views and starts a 100 ms CountDownTimer. When
 * the timer finishes it shows the loading indicator and calls getUserInfo, whose reply fills the
 * text views. The bind-email button is shown only when the reply has no email, and tapping it
 * opens BindEmaiDialog.
 */
package com.weldeno.moduel.account;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.Map;

public class PersonalDialog extends BaseDialog implements View.OnClickListener {

    private TextView                userPointsTv, levelTv, accountTv, emailTv, bindEmailBtn;
    private ImageView               closeImg;
    private AccountDialog           accountDialog;
    private IDialogAction           dialogAction;
    private CountDownTimer          countDownTimer;

    public PersonalDialog(AccountDialog accountDialog, IDialogAction dialogAction) {
        super(dialogAction.getActivity(),
                "ch_personal_dialog");

        this.dialogAction   = dialogAction;
        this.accountDialog  = accountDialog;
    }

    @Override
    protected void initDialog() {
        bindEmailBtn    = getView("bindin_email_btn_tv");
        accountTv       = getView("account_tv");
        emailTv         = getView("bind_email_tv");
        levelTv         = getView("account_level_tv");
        userPointsTv    = getView("user_points_tv");
        closeImg        = getView("personal_dialog_close_btn");

        bindEmailBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);

        // The timer is created once per dialog and reused if initDialog runs again; each start
        // delays the fetch by 100 ms.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(100, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                // Since the interval equals the total length, onTick does nothing and only
                // onFinish does work.
                @Override
                public void onFinish() {
                    LoadingDialog.start(activity);
                    getUserInfo();
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * Callable on its own, but it does not start the loading indicator itself; both callbacks stop
     * it.
     */
    public void getUserInfo() {
        UserRequestApi.getUserInfo(new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> source) {
                LoadingDialog.stop();
                SdkSession sdkSession   = SdkSession.getInstance();
                String points           = source.get("user_points");
                String email            = source.get("bind_email");
                String level            = source.get("user_level");
                // The account id and type come from the local session, not from the server reply.
                String account          = sdkSession.getCurrentUserId();
                String accountType      = sdkSession.getAccountType();

                // A missing key or an empty string both count as no bound email, which shows the
                // placeholder text and the bind button.
                if (TextUtils.isEmpty(email)) {
                    bindEmailBtn.setVisibility(View.VISIBLE);
                    emailTv.setText(getString("string_none_2"));
                } else {
                    bindEmailBtn.setVisibility(View.GONE);
                    emailTv.setText(email);
                }

                // 账号类型为1时以绑定邮箱作为账号显示
                if (TextUtils.equals(accountType, "1")) {
                    // This uses the raw email value, so a type-1 account with no bound email shows
                    // an empty account line instead of the placeholder.
                    accountTv.setText(email);
                } else {
                    accountTv.setText(account);
                }

                // Level and points are shown exactly as returned; a missing key leaves the view
                // empty.
                levelTv.setText(level);
                userPointsTv.setText(points);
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
        if (v == bindEmailBtn) {
            // This dialog is passed in two of the three argument positions.
            BindEmaiDialog bindEmaiDialog = new BindEmaiDialog(accountDialog, PersonalDialog.this, PersonalDialog.this);
            bindEmaiDialog.show();
        } else if (v == closeImg) {
            dismiss();
        }
    }
}
