package com.weldeno.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.weldeno.moduel.login.IDialogAction;

/**
 * Base of the SDK's dialogs: the layout is found by name, and the back key goes to handleBackAction.
 * A touch outside does not close them: they close by their own buttons and the back key.
 */
public abstract class BaseDialog extends Dialog implements IDialogAction {

    protected Activity activity;
    private final String layoutName;

    public BaseDialog(Activity activity, String layoutName) {
        super(activity);
        this.activity = activity;
        this.layoutName = layoutName;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResId("layout", layoutName));
        initDialog();
    }

    protected abstract void initDialog();

    @Override
    public Activity getActivity() {
        return activity;
    }

    public <T extends View> T getView(String idName) {
        return findViewById(getResId("id", idName));
    }

    public String getString(String name) {
        return activity.getString(getResId("string", name));
    }

    public int getResId(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    protected void handleBackAction() {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }
}
