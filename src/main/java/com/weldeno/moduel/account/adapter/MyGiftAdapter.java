/*
 * Shows the user's gifts as rows with a name, a code, an end time and a scrollable description,
 * plus a copy button. The copy button puts the gift's code on the system clipboard and shows a
 * confirmation toast. The adapter holds the list and an Activity, while the static ViewHolder only
 * caches views. Every bind reads from the current list and installs a new copy listener.
 */
package com.weldeno.moduel.account.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.local.SdkSession;
import com.weldeno.moduel.account.bean.MyGiftBean;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.ViewUtil;
import com.rallero.api.R;

import java.util.List;

public class MyGiftAdapter extends RecyclerView.Adapter<MyGiftAdapter.ViewHolder> {

    private List<MyGiftBean> giftList;
    /**
     * Used as the toast's context and to look up the localized confirmation string by name.
     */
    private Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView giftName;
        TextView giftCode;
        TextView giftEndTime;
        TextView giftContent;
        TextView giftCodeCopyBtn;

        public ViewHolder(@NonNull View view) {
            super(view);

            giftName = view.findViewById(R.id.my_gift_name_tv);
            giftCode = view.findViewById(R.id.my_gift_code_tv);
            giftEndTime = view.findViewById(R.id.my_gift_time_tv);
            giftContent = view.findViewById(R.id.gift_content_tv);
            giftCodeCopyBtn = view.findViewById(R.id.copy_btn_tv);

        }
    }

    public MyGiftAdapter(List<MyGiftBean> giftList,Activity activity){
        this.giftList = giftList;
        this.activity = activity;
    }

    /**
     * Swaps the list reference without notifying; bound rows change only after the caller notifies
     * the adapter.
     */
    public void setMyGiftList(List<MyGiftBean> giftList){
        this.giftList = giftList;
    }

    @NonNull
    @Override
    public MyGiftAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ch_my_gift_item, viewGroup, false);

        MyGiftAdapter.ViewHolder viewHolder= new MyGiftAdapter.ViewHolder(view);

        // Looks up the same view the holder has already cached and lets its text scroll inside its
        // fixed-size view; onBindViewHolder sets this again on every bind.
        TextView giftContent = view.findViewById(R.id.gift_content_tv);
        giftContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyGiftAdapter.ViewHolder viewHolder, int i) {

        viewHolder.giftName.setText(giftList.get(i).getGiftName());
        viewHolder.giftCode.setText(giftList.get(i).getGiftCode());
        viewHolder.giftEndTime.setText(giftList.get(i).getEndTime());
        viewHolder.giftContent.setText(giftList.get(i).getGiftDescription());
        viewHolder.giftContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A new listener is set on each bind, replacing the one left from the holder's previous
        // row. It captures the bound position i but reads the list field at click time, so it
        // copies the code at that index of whatever list the field holds then.
        viewHolder.giftCodeCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the SDK session's application context to get the clipboard service. "Label"
                // is only the clip's description; the copied text is the gift code.
                ClipboardManager clipboardManager = (ClipboardManager)SdkSession.getInstance().getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", giftList.get(i).getGiftCode());
                clipboardManager.setPrimaryClip(clipData);
                CHToast.show(activity,ViewUtil.getString(activity, "string_gift_code_copy_success_2"));//复制成功
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return giftList.size();
    }

}
