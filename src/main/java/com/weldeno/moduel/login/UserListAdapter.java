/*
 * Backs a list of saved LoginUserInfo rows. Each row shows the user name, in bold and the selected
 * colour when it equals selectedName. Each row also has a delete icon that removes the user from
 * UserDBHelper and from the list, refreshes the view, and tells DeleteListener the name and
 * whether the list is now empty.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.local.UserDBHelper;
import com.rallero.api.R;

import java.util.List;

/**
 * 登录框下拉的已保存账号列表，可删除账号
 */
public class UserListAdapter extends BaseAdapter {

    public interface DeleteListener {
        void delete(String name, boolean isEmpty);
    }

    private Activity activity;
    /**
     * Holds the caller's list object itself, so deletes made here also change the caller's list.
     */
    private List<LoginUserInfo> list;
    private DeleteListener listener;
    /**
     * Compared with equals against each row's userName; null selects nothing.
     */
    private String selectedName;

    public UserListAdapter(Activity activity, List<LoginUserInfo> list, DeleteListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    public void setSelected(String name) {
        selectedName = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field, including the delete click listener, is set
        // again below for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ch_item_login_user, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.ch_item_user_name);
        ImageView deleteImg = convertView.findViewById(R.id.ch_item_user_delete);

        final LoginUserInfo info = list.get(position);
        nameTv.setText(info.userName);
        // A row with a null name is never shown as selected.
        boolean selected = info.userName != null && info.userName.equals(selectedName);
        nameTv.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        nameTv.setTextColor(activity.getResources().getColor(selected ? R.color.ch_selected : R.color.color_69));

        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDBHelper.deleteUser(activity, info.userName);
                // Removed by object rather than position, since the position captured at bind time
                // can be stale after earlier deletes.
                list.remove(info);
                notifyDataSetChanged();
                if (listener != null) {
                    // isEmpty lets the caller react to the last saved account being removed.
                    listener.delete(info.userName, list.isEmpty());
                }
            }
        });
        return convertView;
    }
}
