/*
 * Builds the account-center dialog, whose rows (personal info, account upgrade, email binding,
 * password change, gifts, logout) are shown or hidden by account type and email-binding state. A
 * tap opens the matching child dialog, and this dialog is passed into it. Logout closes this
 * dialog and the floating window, calls LogoutRequestApi.logout and exit, then runs
 * SwitchAccountMgr.doSwitch with a Runnable that notifies the LoginCallBack. The close button and
 * the back action both reshow the floating window.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.moduel.init.SwitchAccountMgr;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.LoginCallBack;

public class AccountDialog extends BaseDialog implements View.OnClickListener {

    private Activity mActivity;
    private ImageView closeDialogBtn;
    private TextView personalBtn;
    private TextView updateBtn;
    private TextView bindEmailBtn;
    private TextView modifyPwd;
    private TextView logoutBtn;
    private TextView giftBtn;
    private String accountType;
    private boolean isEmailBind;
    private LinearLayout linearLayoutPersonal;
    private LinearLayout linearLayoutUpdate;
    private LinearLayout linearLayoutBindEmail;
    private LinearLayout linearLayoutModifyPwd;
    private LinearLayout linearLayoutGift;
    private LinearLayout linearLayoutLogout;
    private LoginCallBack loginCallBack;

    /**
     * accountType is matched against "1", "2" and "3" in setAccount. isEmailBind matters only for
     * types "1" and "3".
     */
    public AccountDialog(Activity activity, String accountType, boolean isEmailBind, LoginCallBack loginCallBack) {
        super(activity, "ch_dialog_account");
        this.mActivity = activity;
        this.accountType = accountType;
        this.isEmailBind = isEmailBind;
        this.loginCallBack = loginCallBack;
    }

    @Override
    protected void initDialog() {
        closeDialogBtn = getView("account_dialog_close_btn");
        personalBtn = getView("account_personal_btn_tv");
        updateBtn = getView("account_update_btn_tv");
        bindEmailBtn = getView("account_bind_email_btn_tv");
        modifyPwd = getView("account_modify_pwd_btn_tv");
        logoutBtn = getView("account_cancellation_btn_tv");
        giftBtn = getView("account_gift_btn_tv");
        linearLayoutPersonal = getView("linearLayout_personal");
        linearLayoutUpdate = getView("linearLayout_update");
        linearLayoutBindEmail = getView("linearLayout_bindemail");
        linearLayoutModifyPwd = getView("linearLayout_modify_pwd");
        linearLayoutGift = getView("linearLayout_gift");
        linearLayoutLogout = getView("linearLayout_logout");

        personalBtn.setOnClickListener(this);
        closeDialogBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        bindEmailBtn.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);

        // Called after every lookup because it changes the visibility of the layouts just found.
        setAccount();
    }

    /**
     * 账号类型
     *
     */
    private void setAccount() {
        // For example, type "2" hides the personal, email and password rows and keeps the upgrade
        // row, whatever isEmailBind is. Type "3" with no email bound hides upgrade and password
        // but shows email. Any other value, including null, leaves the visibility as the layout
        // declares it.
        if (TextUtils.equals(accountType, "1")) {
            linearLayoutUpdate.setVisibility(View.GONE);
            if (isEmailBind) {
                linearLayoutBindEmail.setVisibility(View.GONE);
            } else {
                linearLayoutBindEmail.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(accountType, "2")) {
            linearLayoutPersonal.setVisibility(View.GONE);
            linearLayoutBindEmail.setVisibility(View.GONE);
            linearLayoutModifyPwd.setVisibility(View.GONE);
        } else if (TextUtils.equals(accountType, "3")) {
            linearLayoutUpdate.setVisibility(View.GONE);
            linearLayoutModifyPwd.setVisibility(View.GONE);
            if (isEmailBind) {
                linearLayoutBindEmail.setVisibility(View.GONE);
            } else {
                linearLayoutBindEmail.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeDialogBtn) {
            dismiss();
            MuuFloatClass.getInstance().show();
        } else if (v == personalBtn) {
            // Each entry opens its dialog only when ViewUtil.isFastClick() returns false.
            if (!ViewUtil.isFastClick())
                new PersonalDialog(this, this).show();
        } else if (v == updateBtn) {
            if (!ViewUtil.isFastClick())
                new AccountUpdateDialog(this, 0, loginCallBack).show();
        } else if (v == bindEmailBtn) {
            if (!ViewUtil.isFastClick())
                new BindEmaiDialog(this, null, this).show();
        } else if (v == modifyPwd) {
            if (!ViewUtil.isFastClick())
                new ModifyPwdDialog(this).show();
        } else if (v == giftBtn) {
            if (!ViewUtil.isFastClick()) {
                new AccountGiftDialog(this).show();
            }
        }else if(v == logoutBtn){
            if( !ViewUtil.isFastClick()){
                // The order is: dismiss this dialog and close the floating window, then log out
                // and exit, and only then switch accounts. accountLogout runs from the Runnable
                // given to doSwitch and is skipped when no callback was supplied.
                dismiss();
                MuuFloatClass.getInstance().closeFloatWindow();
                LogoutRequestApi.logout(activity, null);
                LogoutRequestApi.exit();
                SwitchAccountMgr.doSwitch(activity, activity.getApplication(), new Runnable() {
                    @Override
                    public void run() {
                        if(null != loginCallBack){
                            loginCallBack.accountLogout();
                        }
                    }
                });
            }
        }
    }

    /**
     * 前端处理已绑定邮箱，隐藏绑定邮箱入口
     */
    public void hideEmailBind() {
        // Public so that a child dialog holding this instance can hide the email row without
        // rebuilding this dialog.
        linearLayoutBindEmail.setVisibility(View.GONE);
    }

    /**
     * Keeps the base back handling and then reshows the floating window, just as the close button
     * does.
     */
    @Override
    protected void handleBackAction() {
        super.handleBackAction();
        MuuFloatClass.getInstance().show();
    }
}
