/*
 * Keeps at most one floating menu button on an activity's decor view. showFloatWindow removes any
 * previous button, builds a labelled icon at the left edge, centred vertically, and shows it. A
 * tap hides the button and opens AccountDialog with the session's account type and phone binding.
 * show and hide only toggle visibility, while closeFloatWindow detaches the view and drops the
 * reference.
 */
package com.weldeno.moduel.init;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.account.AccountDialog;
import com.weldeno.ui.widget.CHLabelImageView;
import com.rallero.api.LoginCallBack;
import com.rallero.api.R;

/**
 * 游戏界面上的悬浮按钮，点击打开账号菜单（主线程调用）
 */
public class MuuFloatClass {
    /**
     * Lazily created singleton; getInstance is synchronized so two threads cannot create two
     * instances.
     */
    private static MuuFloatClass instance;
    private ImageView floatView;

    private MuuFloatClass() {
    }

    public static synchronized MuuFloatClass getInstance() {
        if (instance == null) {
            instance = new MuuFloatClass();
        }
        return instance;
    }

    public void showFloatWindow(final Activity activity, final String accountType, final boolean isBound, final LoginCallBack callBack) {
        // Removing the old view first stops repeated calls from stacking buttons on the screen.
        closeFloatWindow();
        // 48 dp in device pixels: for example, 144 px at density 3.0. The cast drops any fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        floatView = new CHLabelImageView(activity);
        floatView.setImageResource(R.drawable.ch_icon_float);
        // CHLabelImageView draws this description as a word over the icon.
        floatView.setContentDescription(activity.getString(R.string.string_menu));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // The session's current values: a bind or upgrade since login changes the rows.
                SdkSession session = SdkSession.getInstance();
                new AccountDialog(activity, session.getAccountType(), session.isBoundPhone(), callBack).show();
            }
        });
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(floatView, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        show();
    }

    public void show() {
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    public boolean isFloatShow() {
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    public void closeFloatWindow() {
        if (floatView != null) {
            ViewGroup parent = (ViewGroup) floatView.getParent();
            if (parent != null) {
                parent.removeView(floatView);
            }
            // After this, show and hide do nothing and isFloatShow returns false until the next
            // showFloatWindow.
            floatView = null;
        }
    }
}
