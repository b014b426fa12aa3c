/*
 * Shows a two-tab gift dialog with all gifts and the user's own gifts, each in its own
 * RecyclerView fed by the list given to its adapter. About 100 ms after setup, a CountDownTimer
 * fires the first all-gifts request. Switching tabs toggles the two layouts and reloads that tab's
 * data from UserRequestApi, parsing the JSON array into beans and refreshing the adapter. Tapping
 * an eligible gift opens AccountGiftDetailsDialog with this dialog as its parent.
 */
package com.weldeno.moduel.account;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.base.BaseDialog;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.account.adapter.GiftAdapter;
import com.weldeno.moduel.account.adapter.MyGiftAdapter;
import com.weldeno.moduel.account.bean.GiftBean;
import com.weldeno.moduel.account.bean.MyGiftBean;
import com.weldeno.moduel.login.IDialogAction;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountGiftDialog extends BaseDialog implements View.OnClickListener {

    private TextView allGiftBtn;
    private TextView myGiftBtn;
    private ImageView closeImg;
    private RecyclerView recyclerView;
    private RecyclerView myGiftRecyclerView;
    private GiftAdapter adapter;
    private MyGiftAdapter myGiftAdapter;
    private List<GiftBean> giftList = new ArrayList<>();
    private List<MyGiftBean> myGiftList = new ArrayList<>();
    /**
     * The constructor argument is not stored. This dialog itself acts as the IDialogAction for
     * detail dialogs, and giftDialog gives anonymous listeners a reference to it.
     */
    private IDialogAction iDialogAction = this;
    private AccountGiftDialog giftDialog = this;
    private ConstraintLayout allGiftLayout;
    private ConstraintLayout myGiftLayout;
    private CountDownTimer countDownTimer;

    public AccountGiftDialog(IDialogAction iDialogAction) {
        super(iDialogAction.getActivity(), "ch_account_gift_dialog");
    }

    @Override
    protected void initDialog() {
        allGiftBtn = getView("all_gift_tv");
        myGiftBtn = getView("my_gift_tv");
        allGiftLayout = getView("all_gift_conlayout");
        myGiftLayout = getView("my_gift_conlayout");
        recyclerView = getView("gift_recycler_view");
        myGiftRecyclerView = getView("my_gift_recycler_view");
        closeImg = getView("gift_dialog_close_btn");

        adapter = new GiftAdapter(giftList, activity);
        myGiftAdapter = new MyGiftAdapter(myGiftList, activity);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myGiftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);
        myGiftRecyclerView.setAdapter(myGiftAdapter);

        setListener();

        allGiftBtn.setOnClickListener(this);
        myGiftBtn.setOnClickListener(this);
        closeImg.setOnClickListener(this);

        // The all-gifts tab starts selected, matching the request the timer sends. The my-gifts
        // list is not loaded until its tab is tapped.
        allGiftBtn.setSelected(true);
        myGiftBtn.setSelected(false);
        if (countDownTimer == null) {
            // Total duration and interval are both 100 ms, so only onFinish matters. It runs the
            // first all-gifts load about 100 ms after start instead of during setup.
            countDownTimer = new CountDownTimer(100, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    getAllGiftInfoRequest();
                }
            };
        }
        countDownTimer.start();
    }

    private void setListener() {
        adapter.setOnItemClick(new GiftAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<GiftBean> giftBeans) {
                // A detail dialog opens only when surplus is not exactly "0" and status is not
                // "1". For example, surplus "0" or status "1" makes the tap do nothing.
                if (!TextUtils.equals(giftBeans.get(position).getSurplusQuantity(), "0") && !TextUtils.equals(giftBeans.get(position).getGiftStatus(), "1")) {
                    new AccountGiftDetailsDialog(giftDialog, iDialogAction, giftBeans.get(position)).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == allGiftBtn) {
            allGiftLayout.setVisibility(View.VISIBLE);
            myGiftLayout.setVisibility(View.GONE);
            allGiftBtn.setSelected(true);
            myGiftBtn.setSelected(false);
            getAllGiftInfoRequest();
        } else if (v == myGiftBtn) {
            allGiftLayout.setVisibility(View.GONE);
            myGiftLayout.setVisibility(View.VISIBLE);
            allGiftBtn.setSelected(false);
            myGiftBtn.setSelected(true);
            getMyGiftInfo();
        } else if (v == closeImg) {
            dismiss();
        }
    }

    public void getAllGiftInfoRequest() {
        // Cleared before the request, and again as each reply arrives, so a reply replaces the
        // entries rather than appending, even when two requests overlap. The adapter is notified
        // only after a successful reply.
        if (giftList != null) {
            giftList.clear();
        }
        LoadingDialog.start(activity);
        UserRequestApi.getAllGiftInfo(new IRequestListener<JSONArray>() {

            @Override
            public void success(JSONArray obj) {
                // Stopped before any parsing, so the overlay also closes when the reply is null or
                // cannot be parsed.
                LoadingDialog.stop();
                if (obj != null) {
                    giftList.clear();
                    try {
                        // Each field is read with getString, which throws when its key is missing.
                        // One bad entry ends the loop and skips the setDataList and notify step.
                        for (int j = 0; j < obj.length(); j++) {
                            GiftBean giftBean = new GiftBean();
                            giftBean.setGiftId(obj.getJSONObject(j).getString("gift_id"));
                            giftBean.setGiftName(obj.getJSONObject(j).getString("gift_name"));
                            giftBean.setStartTime(obj.getJSONObject(j).getString("start_time"));
                            giftBean.setEndTime(obj.getJSONObject(j).getString("end_time"));
                            giftBean.setGiftDescription(obj.getJSONObject(j).getString("gift_description"));
                            giftBean.setGetCondition(obj.getJSONObject(j).getString("get_condition"));
                            giftBean.setSurplusQuantity(obj.getJSONObject(j).getString("surplus_quantity"));
                            giftBean.setGiftStatus(obj.getJSONObject(j).getString("status"));
                            giftList.add(giftBean);
                        }
                        adapter.setDataList(giftList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }

    /**
     * Follows the same clear-then-replace order as the all-gifts request, but for the user's own
     * gifts and their lbm codes.
     */
    private void getMyGiftInfo() {
        if (myGiftList != null) {
            myGiftList.clear();
        }
        LoadingDialog.start(activity);
        UserRequestApi.getMyGiftInfo(new IRequestListener<JSONArray>() {

            @Override
            public void success(JSONArray obj) {
                LoadingDialog.stop();
                if (obj != null) {
                    myGiftList.clear();
                    for (int i = 0; i < obj.length(); i++) {
                        MyGiftBean mgb = new MyGiftBean();
                        // Unlike the all-gifts loop, the try sits inside the loop. A bad entry is
                        // still added with the fields set before the failure, and later entries
                        // are still parsed. For example, an entry missing lbm is listed with its
                        // name and dates but no code.
                        try {
                            mgb.setGiftId(obj.getJSONObject(i).getString("gift_id"));
                            mgb.setGiftName(obj.getJSONObject(i).getString("gift_name"));
                            mgb.setStartTime(obj.getJSONObject(i).getString("start_time"));
                            mgb.setEndTime(obj.getJSONObject(i).getString("end_time"));
                            mgb.setGiftDescription(obj.getJSONObject(i).getString("gift_description"));
                            mgb.setGiftCode(obj.getJSONObject(i).getString("lbm"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myGiftList.add(mgb);
                    }
                    // Runs even if some entries failed to parse, so the my-gifts list is always
                    // refreshed after a non-null reply.
                    myGiftAdapter.setMyGiftList(myGiftList);
                    myGiftAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CHToast.show(activity, msg);
            }
        });
    }
}
