/*
 * Shows the first saved account's auto-login name, waits 2000 ms, and then logs in with that
 * account unless the user taps the change-user link first, which opens LoginDialog instead. Two
 * boolean flags coordinate the click listener with the delayed task. A tap before the delay sets
 * cancelAutoLogin, so the task does nothing. Once the task runs it clears canChangeUser, so a
 * later tap only dismisses. A login result always dismisses the dialog: success goes to
 * callbackSuccess in BaseLoginDialog, and failure reopens LoginDialog with the same callback.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.account.AccountVisitorLoginDialog;
import com.weldeno.moduel.adjust.AdjustMgr;
import com.weldeno.moduel.init.MuuFloatClass;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.SpUtil;
import com.rallero.api.LoginCallBack;

/**
 * 登录时自动登录界面
 */
public class AutoLoginDialog extends BaseLoginDialog {

	private TextView ch_dialog_change_user; // 切换用户
	private TextView ch_dialog_username; // 用户名

	/**
	 * Set by the change-user tap and read by the delayed task, which then skips the login
	 * entirely.
	 */
	private boolean cancelAutoLogin = false; // 是否取消自动登录
	private boolean canChangeUser = true; // 是否可以切换用户
	private LoginDialog loginDialog;


	public AutoLoginDialog(Activity activity,
			LoginCallBack callBack) {
		super(activity, callBack, "ch_dialog_new_auto_login");
	}

	/**
	 * Empty override, so back does nothing here instead of opening the logout dialog that
	 * BaseLoginDialog shows.
	 */
	@Override
	protected void handleBackAction() {
		
	}

	@Override
	protected void initDialog() {
		ch_dialog_change_user = getView("ch_dialog_change_user");
		ch_dialog_username = getView("ch_dialog_username");

		ch_dialog_change_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (canChangeUser) {
					cancelAutoLogin = true;
					// 登录窗口显示
					if (loginDialog == null) {
						loginDialog = new LoginDialog(activity, callback);
						loginDialog.show();
					}
				}
			}
		});
		// 显示用户列表中第一个用户的用户名
		final LoginUserInfo info = session.getUserList().get(0);
		// Assumes session.getUserList() holds at least one entry; the same info object drives the
		// delayed login below.
		ch_dialog_username.setText(info.getAutoLoginName());
		// Runs on the UI thread after 2000 ms; if the activity is finishing by then, no login
		// starts but change-user stays locked.
		ch_dialog_username.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!cancelAutoLogin) {
					canChangeUser = false;
					if (activity.isFinishing()) {
						return;
					}
					ch_dialog_change_user.setEnabled(false);
					ch_dialog_change_user.setText(getString("string_loading"));
					doAutoLogin(info);
				}
			}
		}, 2000);

	}


	/**
	 * 自动登录
	 */
	private void  doAutoLogin(final LoginUserInfo info){
		IRequestListener<String> listener = new IRequestListener<String>() {
			@Override
			public void success(String result) {
				if (activity.isFinishing()) {
					return;
				}

				dismiss();

				AdjustMgr.getInstance().loginEvent();
				MuuFloatClass.getInstance().showFloatWindow(getActivity(), session.getAccountType(), session.isBoundPhone(), callback);
				
				if(session!=null&&session.getAccountType().equals("2")){
					MuuFloatClass.getInstance().hide();
					// The counter reads as 1 when unset, so the visitor dialog appears only from
					// the second such login onward: the first login reads 1, shows nothing and
					// stores 2; the next reads 2, shows it and stores 3.
					int count = SpUtil.getInt(activity, "muu_enter_game_count",1);
					if(count >1){
						AccountVisitorLoginDialog visitorLoginDialog = new AccountVisitorLoginDialog(activity, callback);
						visitorLoginDialog.show();
					}
					SpUtil.putInt(activity, "muu_enter_game_count",count+1);
				}
				callbackSuccess(info.userName, session.getCurrentUserId(), session.getToken());
			}

			@Override
			public void failed(int code, String message) {
				if (activity.isFinishing()) {
					return;
				}
				dismiss();
				CHToast.show(activity, message);
				new LoginDialog(activity,callback).show();
			}
		};

		// Guest accounts log in without credentials; every other type sends the stored user name
		// and password.
		if(info.type == LoginUserInfo.TYPE_GUEST) {
			LoginRequestApi.loginGuest(listener);
		}else {
			LoginRequestApi.loginNormal(info.userName, info.passwd,listener);
		}
	}

}
