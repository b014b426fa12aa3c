/*
 * Base class for the login dialogs: it keeps the caller's LoginCallBack and the shared SdkSession
 * and passes each outcome to that callback. Success and failure reports are dropped when the
 * activity is finishing; success also initializes the billing client after notifying the callback.
 * A back press opens a logout dialog, and both its success and failure paths dismiss this dialog
 * and report exit.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.local.SdkSession;
import com.weldeno.moduel.google.GoogleProductMgr;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.logout.LogoutRequestApi;
import com.rallero.api.LoginCallBack;

/**
 * 登录模块公共的基类
 */
public abstract class BaseLoginDialog extends BaseDialog {

	protected int loginType = 1;
	protected LoginCallBack callback;
	protected SdkSession session;
	

	public BaseLoginDialog(Activity activity, LoginCallBack callback,
											String layoutName) {
		super(activity, layoutName);

		this.callback = callback;
		this.session = SdkSession.getInstance();
	}
	
	/**
	 * 登录成功回调
	 * @param userName
	 * @param userId
	 * @param token
	 */
	protected void callbackSuccess(String userName,String userId, String token) {
		// Returns before anything else, so billing setup is skipped too once the activity is
		// finishing.
		if (activity.isFinishing()) {
			return;
		}
		if (callback != null) {
			callback.success(userName, userId, token);
		}
		// 初始化Google商品通道
		GoogleProductMgr.getInstance().initBillingClient(activity);
	}

	/**
	 * 登录失败回调
	 * @param message
	 */
	protected void callbackFailed(String message) {

		if (activity.isFinishing()) {
			return;
		}
		if (callback != null) {
			callback.failed(message);
		}
	}

	/**
	 * 退出回调
	 */
	protected void callbackExit() {
		//退出游戏上报
		LogoutRequestApi.exit();
		// The exit report is sent before the callback and runs even when callback is null.
		if (callback != null) {
			callback.exit();
		}
	}

	@Override
	protected void handleBackAction() {
		showLogoutDialog();
	}
	/**
	 * 显示退出弹框
	 *
	 */
	protected void showLogoutDialog() {
		LogoutDialog logoutDialog = new LogoutDialog(activity,new IRequestListener<String>() {
			@Override
			public void success(String ret) {
				logout();
			}

			// A failed logout request ends the same way as a successful one: dismiss, then exit.
			@Override
			public void failed(int code, String message) {
				logout();
			}

			private void logout() {
				dismiss();
				callbackExit();
			}
		});
		logoutDialog.show();
	}

}
