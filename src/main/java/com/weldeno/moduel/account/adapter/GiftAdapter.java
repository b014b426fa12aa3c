/*
 * Shows a list of gifts as RecyclerView rows, each with a name, an end time, a remaining-quantity
 * label and a progress bar, and reports row taps to a listener. The adapter owns the list and the
 * listener. The inner ViewHolder reads both only when a row is tapped, so a later setOnItemClick
 * or setDataList also affects rows already on screen. Binding picks text and colours from the
 * gift's status string and from the remaining quantity, which also serves as the bar's percentage.
 */
package com.weldeno.moduel.account.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.account.bean.GiftBean;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.R;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    /**
     * Used only as the context for looking up localized label strings by name in onBindViewHolder.
     */
    private Activity activity;
    /**
     * Each adapter keeps its own list and listener; its rows read them through the holder.
     */
    private List<GiftBean> giftList;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClickListener onRecyclerClickListener;
    /**
     * Receives the adapter position and the whole current list, so the callee looks up the tapped
     * gift itself.
     */
    public interface OnItemClickListener{
        public void onItemClick(int position,List<GiftBean> giftList);
    };

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView giftName;
        TextView endTime;
        TextView surplusQuantity;
        ProgressBar giftSurplusQuantityPb;
        public ViewHolder(@NonNull View view) {
            super(view);

            giftName = view.findViewById(R.id.all_gift_name_tv);
            endTime = view.findViewById(R.id.all_gift_time_tv);
            surplusQuantity = view.findViewById(R.id.gift_surplus_quantity);
            giftSurplusQuantityPb = view.findViewById(R.id.gift_surplus_quantity_pb);

            // Set once per holder, not on every bind. getAdapterPosition gives the row's current
            // position at tap time, and RecyclerView.NO_POSITION (-1) if the item has been removed
            // or a layout is pending.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerClickListener != null) {
                        onRecyclerClickListener.onItemClick(getAdapterPosition(), giftList);
                    }
                }
            });

        }
    }

    public GiftAdapter(List<GiftBean> giftList, Activity activity){
        this.giftList = giftList;
        this.activity = activity;
    }

    public void setOnItemClick(OnItemClickListener onRecyclerClickListener){
        this.onRecyclerClickListener = onRecyclerClickListener;
    }

    /**
     * Replaces the list reference only and makes no notify call, so rows on screen change only
     * once the caller notifies the adapter. Taps after this call already see the new list.
     */
    public void setDataList(List<GiftBean> giftList) {
        this.giftList = giftList;
    }

    @NonNull
    @Override
    public GiftAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ch_gift_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GiftAdapter.ViewHolder viewHolder, int i) {

        viewHolder.giftName.setText(giftList.get(i).getGiftName());
        viewHolder.endTime.setText(giftList.get(i).getEndTime());
        // Kept for the progress-bar step at the end, which runs whatever the status.
        String surplusQuantity = giftList.get(i).getSurplusQuantity();
        // Status "0" marks an unclaimed gift. A quantity of exactly "0" dims the name, time and
        // label to color_69_30 and the bar to 30% alpha; any other quantity restores color_69 and
        // full alpha. Both branches set every colour because holders are reused across rows.
        if (TextUtils.equals(giftList.get(i).getGiftStatus(), "0")){
            if (TextUtils.equals(surplusQuantity,"0")){
                viewHolder.surplusQuantity.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
                viewHolder.endTime.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
                viewHolder.giftName.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
                viewHolder.giftSurplusQuantityPb.setAlpha(0.3f);

            }else {
                viewHolder.surplusQuantity.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69));
                viewHolder.endTime.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69));
                viewHolder.giftName.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69));
                viewHolder.giftSurplusQuantityPb.setAlpha(1);
            }
            // The label is the localized remaining text followed by the quantity and a percent
            // sign, so quantity "45" ends the label with "45%".
            viewHolder.surplusQuantity.setText(ViewUtil.getString(activity, "string_surplus_2")+giftList.get(i).getSurplusQuantity()+"%");//剩余
        }else if (TextUtils.equals(giftList.get(i).getGiftStatus(), "1")){
            viewHolder.surplusQuantity.setText(ViewUtil.getString(activity, "string_have_received_2"));//已领取

            viewHolder.surplusQuantity.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
            viewHolder.endTime.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
            viewHolder.giftName.setTextColor(SdkSession.getInstance().getAppContext().getResources().getColor(R.color.color_69_30));
            viewHolder.giftSurplusQuantityPb.setAlpha(0.3f);
        }

        // Runs for every status. The quantity is read as a whole percent, so "45" gives progress
        // 45; an empty quantity gives 0.
        if (!TextUtils.isEmpty(surplusQuantity)){
            viewHolder.giftSurplusQuantityPb.setProgress(Integer.valueOf(surplusQuantity));
        } else {
            viewHolder.giftSurplusQuantityPb.setProgress(0);
        }

    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is read again on every call.
        return giftList.size();
    }

}
