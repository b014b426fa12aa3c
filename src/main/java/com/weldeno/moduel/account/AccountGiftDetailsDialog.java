/*
 * Shows one gift's description, remaining share, claim condition and validity period from a
 * GiftBean, and lets the user claim it. A claim calls UserRequestApi.collectGift while a loading
 * dialog is shown. On success this dialog closes and an AccountGiftRecevieDialog opens with the
 * returned gift name and lbm value, linked to the parent gift-list dialog. On failure the server
 * message is shown in a toast and this dialog stays open.
 */
package com.weldeno.moduel.account;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.account.bean.GiftBean;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.Map;

public class AccountGiftDetailsDialog extends BaseDialog implements View.OnClickListener {

    private TextView giftName;
    private TextView giftContentTv;
    private TextView giftSurplusQuantityTv;
    private ProgressBar giftSurplusPb;
    private TextView giftConditionsReceipt;
    private TextView giftTimeTv;
    private ImageView gobackImg;
    private TextView giftReceiveTv;
    private GiftBean giftBean;
    private IDialogAction iDialogAction;
    /**
     * Holds the outer dialog so the anonymous request listener can pass it to
     * AccountGiftRecevieDialog. Inside the listener, this would refer to the listener itself.
     */
    private AccountGiftDetailsDialog dialogAction = this;
    private AccountGiftDialog giftDialog;

    public AccountGiftDetailsDialog(AccountGiftDialog giftDialog, IDialogAction iDialogAction, GiftBean giftBean) {
        super(iDialogAction.getActivity(), "ch_account_gift_details");
        this.giftBean = giftBean;
        this.iDialogAction = iDialogAction;
        this.giftDialog = giftDialog;
    }

    @Override
    protected void initDialog() {
        giftContentTv = getView("gift_details_content_tv");
        giftName = getView("gift_details_name");
        giftSurplusQuantityTv = getView("gift_surplus_quantity_tv");
        giftSurplusPb = getView("gift_details_surplus_quantity_pb");
        giftConditionsReceipt = getView("gift_details_conditions_of_receipt");
        giftTimeTv = getView("gift_details_time");
        gobackImg = getView("account_dialog_close_btn");
        giftReceiveTv = getView("gift_details_receive");
        // Lets a long description scroll within its TextView.
        giftContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        gobackImg.setOnClickListener(AccountGiftDetailsDialog.this);
        giftReceiveTv.setOnClickListener(AccountGiftDetailsDialog.this);

        setGiftInfo();
    }

    private void setGiftInfo() {
        if (giftBean != null) {
            giftContentTv.setText(giftBean.getGiftDescription());
            giftName.setText(giftBean.getGiftName());
            // The surplus value is shown as a percentage. For example, "35" displays the remaining
            // label followed by "35%" and sets the bar's progress to 35. The value must be an
            // integer string, because Integer.valueOf throws NumberFormatException otherwise.
            giftSurplusQuantityTv.setText(getString("string_surplus_2") + giftBean.getSurplusQuantity() + "%");
            giftSurplusPb.setProgress(Integer.valueOf(giftBean.getSurplusQuantity()));
            // A null or empty condition shows the "none" string after the label instead.
            if (!TextUtils.isEmpty(giftBean.getGetCondition())) {
                giftConditionsReceipt.setText(getString("string_conditions_receipt_2") + giftBean.getGetCondition());
            } else {
                giftConditionsReceipt.setText(getString("string_conditions_receipt_2") + getString("string_none_2"));
            }
            // The period is shown as start~end, using the raw start and end strings.
            giftTimeTv.setText(getString("string_term_validity_2") + giftBean.getStartTime() + "~" + giftBean.getEndTime());
        }
    }

    @Override
    public void onClick(View view) {
        if (view == gobackImg) {
            dismiss();
        } else if (view == giftReceiveTv) {
            // With a null giftBean the claim button does nothing.
            if (giftBean != null) {
                LoadingDialog.start(activity);
                UserRequestApi.collectGift(giftBean.getGiftId(), new IRequestListener<Map<String, String>>() {
                    @Override
                    public void success(Map<String, String> obj) {
                        // The loading overlay is stopped before anything else in both callbacks,
                        // so it closes whether the claim succeeds or fails.
                        LoadingDialog.stop();
                        dismiss();
                        // A key missing from the reply map gives null here, and the null is passed
                        // on to the receive dialog.
                        String giftName = obj.get("gift_name");
                        String lbm = obj.get("lbm");
                        new AccountGiftRecevieDialog(giftDialog, dialogAction, giftName, lbm).show();
                    }

                    @Override
                    public void failed(int code, String msg) {
                        LoadingDialog.stop();
                        CHToast.show(activity, msg);
                    }
                });
            }
        }
    }
}
