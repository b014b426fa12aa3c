/*
 * Shows the account login dialog: it fills the account and password fields from saved normal
 * accounts, offers them in a drop-down popup, and starts normal, guest, Facebook or Google login.
 * Each login path passes this dialog as the IRequestListener, so results come back to success and
 * failed below. A saved password is never shown; the field holds a fixed placeholder while
 * lastLoginPasswd keeps the stored hash that checkLogin sends in its place. The views bound in
 * initDialog are used by every other method, and setData runs at the end of initDialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.account.AccountVisitorLoginDialog;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.email.ForgetDialog;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;
import com.google.android.gms.common.SignInButton;
import com.rallero.api.LoginCallBack;

import java.util.Iterator;
import java.util.List;

public class LoginDialog extends BaseLoginDialog implements View.OnClickListener, IRequestListener<String> {
    /**
     * Placeholder text put in the password field when a stored password hash exists; checkLogin
     * swaps it back for lastLoginPasswd, so the real hash never appears in the field.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    private PopupWindow popupWindow;//弹窗

    private TextView tvForget, tvGuest;
    private Button btnSignUp, btnLogIn;
    private ImageView imgFb;
    private SignInButton btnGLLogin;
    private CHEditText editEmail, editPwd;

    private TextView loginTv, registerTv;
    private View loginLine, registerLine;
    private EditText accountEdit, pwdEdit;
    private ListView lv_group;
    private TextView loginBtn, registerBtn, forgetPwdBtn, rightNowLoginBtn;
    private ImageView imgOperate, fbLoginTv;
    private UserListAdapter myBaseAdapter;
    /**
     * Saved accounts from the session with guest and third-party entries removed by setData; the
     * popup adapter and its item positions index this same list.
     */
    private List<LoginUserInfo> listUsers;
    private View rlAnchor;
    /**
     * Stored password hash of the account currently filled in, taken from the chosen list entry
     * and sent unchanged while the field still shows SPECIAL_PWD.
     */
    private String lastLoginPasswd;

    public LoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, "ch_dialog_login_2");
    }

    /**
     * Binds the layout's views by resource name, routes their clicks to onClick and then prefills
     * the fields from saved accounts.
     */
    @Override
    protected void initDialog() {
        loginTv = getView("login_tv");
        registerTv = getView("register_tv");
        loginLine = getView("login_line");
        registerLine = getView("register_line");
        accountEdit = getView("login_input_edit");
        // Asks for an email-style keyboard for the account field.
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        pwdEdit = getView("pwd_input_edit");
        loginBtn = getView("login_btn_tv");
        registerBtn = getView("register_btn_tv");
        forgetPwdBtn = getView("foget_pwd_tv");
        rightNowLoginBtn = getView("right_now_login_btn_tv");
        fbLoginTv = getView("fb_login_btn");
        imgOperate = getView("login_drop_down_img");
        rlAnchor = getView("login_nomal_conlayout");
        btnGLLogin = getView("google_login_btn");
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        rightNowLoginBtn.setOnClickListener(this);
        fbLoginTv.setOnClickListener(this);
        imgOperate.setOnClickListener(this);
        btnGLLogin.setOnClickListener(this);
        setData();


    }

    /**
     * Keeps only normal accounts, then fills the fields from the first remaining entry, taken as
     * the last used one; the drop-down arrow is hidden when nothing is left. Example: a list of
     * [guest, alice] becomes [alice], so alice is filled in, plus the placeholder if alice has a
     * stored hash.
     */
    private void setData() {

        listUsers = session.getUserList();

        if (listUsers != null && listUsers.size() != 0) {
            // only normal accounts are offered in the drop-down
            Iterator<LoginUserInfo> iterator = listUsers.iterator();
            while (iterator.hasNext()) {
                LoginUserInfo loginUserInfo = iterator.next();
                if (loginUserInfo.type == LoginUserInfo.TYPE_GUEST || loginUserInfo.type == LoginUserInfo.TYPE_THIRD)
                    iterator.remove();
            }
        }
        if (listUsers != null && listUsers.size() != 0) {
            imgOperate.setVisibility(View.VISIBLE);
            String lastLoginAcc = listUsers.get(0).userName;
            lastLoginPasswd = listUsers.get(0).passwd;
            accountEdit.setText(lastLoginAcc);
            if (!TextUtils.isEmpty(lastLoginPasswd)) {
                pwdEdit.setText(SPECIAL_PWD);
            }
        } else {
            imgOperate.setVisibility(View.INVISIBLE);
        }
        // The cursor starts in the account field only when that field is empty after prefilling.
        if (!TextUtils.isEmpty(accountEdit.getText().toString().trim()))
            accountEdit.clearFocus();
        else
            accountEdit.requestFocus();
    }

    /**
     * Dispatches by comparing the clicked view with the fields; the login, register,
     * forgot-password, guest and Facebook buttons first check ViewUtil.isFastClick() so a quick
     * repeated tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            showPopUp();
        } else if (v == tvForget) {
            forget();
        } else if (v == btnSignUp) {
            RegisterDialog registerDialog = new RegisterDialog(this, callback);
            registerDialog.show();
        } else if (v == loginBtn) {
            if(!ViewUtil.isFastClick())
            checkLogin();
        } else if (v == imgFb) {
            fbLogin();
        } else if (v == tvGuest) {
            guestLogin();
        } else if (v == btnGLLogin) {
            glLogin();
        } else if (v == registerBtn) {
            if(!ViewUtil.isFastClick()) {
                RegisterDialog registerDialog = new RegisterDialog(this, callback);
                registerDialog.show();
            }
        }else if (v == forgetPwdBtn) {
            if(!ViewUtil.isFastClick())
            new ForgetPwdDialog2(this).show();
        } else if (v == rightNowLoginBtn) {
            if(!ViewUtil.isFastClick())
            guestLogin();
        } else if (v == fbLoginTv) {
            if(!ViewUtil.isFastClick())
            fbLogin();
        }
    }


    /**
     * Rejects an empty account or password with a toast before any request is made. Example: a
     * typed password "abc" is sent as encodeMd5("abc"), while an untouched field reading
     * SPECIAL_PWD sends lastLoginPasswd.
     */
    private void checkLogin() {
        String account = accountEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            CHToast.show(activity, getString("string_account_cannot_empty_2"));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            CHToast.show(activity, getString("string_pwd_cannot_empty_2"));
            return;
        }
        // The keyboard is hidden before the loading dialog starts.
        DeviceUtil.hideSoftInput(activity.getApplicationContext(), pwdEdit);
        // the placeholder stands for the stored, already hashed password
        normalLogin(account, SPECIAL_PWD.equals(pwd) ? lastLoginPasswd : CryptionUtil.encodeMd5(pwd));
    }

    /**
     * Hides this dialog and opens ForgetDialog with this dialog passed in.
     */
    private void forget() {
        hide();
        ForgetDialog forgetDialog = new ForgetDialog(this);
        forgetDialog.show();
    }

    /**
     * Puts a recovered account name into the field and clears the password; if that name is among
     * the saved accounts and has a stored hash, the placeholder is shown again so the hash can be
     * reused. An empty name leaves both fields unchanged.
     */
    public void setFindAccount(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }

        pwdEdit.setText("");
        accountEdit.setText(userName);
        if (listUsers != null && listUsers.size() > 0) {
            for (LoginUserInfo userInfo : listUsers) {
                if (userName.equals(userInfo.userName)) {
                    lastLoginPasswd = userInfo.passwd;
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        pwdEdit.setText(SPECIAL_PWD);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a new popup and adapter on each tap of the drop-down arrow, with the current account
     * marked as selected.
     */
    private void showPopUp() {

        View view = LayoutInflater.from(activity).inflate(getResId("layout", "ch_view_pop_login_user"), null);

        lv_group = view.findViewById(getResId("id", "ch_pop_list"));


        // Called by the adapter after an entry is deleted: clears the fields if they showed that
        // account, closes the popup, then hides the arrow when isEmpty is true or else refills the
        // fields from the new first entry.
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String name, boolean isEmpty) {
                String current = accountEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(current) && current.equals(name)) {
                    accountEdit.setText("");
                    pwdEdit.setText("");
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (isEmpty) {
                    imgOperate.setVisibility(View.INVISIBLE);
                } else if (listUsers != null && listUsers.size() > 0) {
                    String lastLoginAcc = listUsers.get(0).userName;
                    lastLoginPasswd = listUsers.get(0).passwd;
                    accountEdit.setText(lastLoginAcc);
                    if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        pwdEdit.setText(SPECIAL_PWD);
                    } else {
                        pwdEdit.setText("");
                    }
                }
            }

        });

        String account = accountEdit.getText().toString().trim();
        myBaseAdapter.setSelected(account);
        lv_group.setAdapter(myBaseAdapter);

        // Width matches the anchor row so the list lines up under the input.
        popupWindow = new PopupWindow(view, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // A transparent drawable is set so no frame is drawn around the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {


            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto listUsers because the adapter was built from the
                // same list.
                String account = listUsers.get(position).userName;
                accountEdit.setText(account);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    pwdEdit.setText(SPECIAL_PWD);
                } else {
                    pwdEdit.setText("");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * The account is lower-cased before sending, and that lower-cased name is what RequestListener
     * stores for the saved account.
     */
    private void normalLogin(String account, String encodedPwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(account.toLowerCase(), encodedPwd, this);
    }

    private void guestLogin() {
        LoadingDialog.start(activity);
        LoginRequestApi.loginGuest(this);
    }

    private void fbLogin() {
        LoadingDialog.start(activity);
        FbLogic.getInstance().click(activity, this);
    }

    private void glLogin() {
        GoogleLoginLogic.click(activity, this);
    }

    /**
     * Runs after any successful login: closes the loading and login dialogs, shows the floating
     * window, logs the login event and reports the session's name, user id and token to the
     * caller.
     */
    @Override
    public void success(String userName) {
        LoadingDialog.stop();
        dismiss();
        MuuFloatClass.getInstance().showFloatWindow(getActivity(), session.getAccountType(), session.isBoundPhone(), callback);
        AdjustMgr.getInstance().loginEvent();
        if (session != null) {
            // Type "2" matches the guest login code in LoginRequestApi. The stored count starts at
            // 1: on the first guest entry the float is shown and 2 is stored; from the second
            // entry on, the float is hidden and AccountVisitorLoginDialog is shown.
            if (session.getAccountType().equals("2")) {
                int enterCount = SpUtil.getInt(activity, "muu_enter_game_count", 1);
                if (enterCount > 1) {
                    MuuFloatClass.getInstance().hide();
                    new AccountVisitorLoginDialog(activity, callback).show();
                } else {
                    MuuFloatClass.getInstance().show();
                }
                SpUtil.putInt(activity, "muu_enter_game_count", enterCount + 1);
            }
        }
        callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
    }

    /**
     * Stops the loading dialog, shows the server message and passes it to the caller; this dialog
     * is not dismissed, so the user can try again.
     */
    @Override
    public void failed(int errorCode, String errorMessage) {
        LoadingDialog.stop();
        CHToast.show(activity, errorMessage);
        callbackFailed(errorMessage);
    }

    public interface FindAccountCallback {
        void findAccount(String account);
    }
}
