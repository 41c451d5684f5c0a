/*
 * Shows a list of SettingBean entries in a RecyclerView, one row per entry, displaying its name. A
 * tap on a row passes the row position to the registered OnItemClickListener.
 */
package com.drarotor.environmentair.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.bean.SettingBean;

import java.util.List;

public class Adapter_Setting extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SettingBean> mData;
    OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list by reference and has no setter. The caller edits that same list and
     * then notifies the adapter.
     */
    public Adapter_Setting(Context context, List<SettingBean> mData) {
        this.mContext = context;
        this.mData = mData;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Only reached when getItemCount is positive, which requires mData to be non-null, so
        // size() here cannot see a null list.
        Log.d("tag", "onCreateViewHolder: " + mData.size());
        View inflate = mLayoutInflater.inflate(R.layout.item_setting, null);
        return new SettingHolder(inflate);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder item, final int i) {
            Log.d("tag", "onBindViewHolder: AddDeviceHolder" + mData.size());
            SettingHolder holder = (SettingHolder) item;
            holder.tv_name.setText(mData.get(i).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnItemClickListener must be called before a row is tapped. The position i
                    // is fixed when the row is bound.
                    mOnItemClickListener.onItemClick(i);
                }
            });
    }



    @Override
    public int getItemCount() {
        Log.d("tag", "getItemCount: " + (mData == null ? 0 : mData.size()));
        // A null or empty list yields zero rows and no placeholder.
        if (mData != null && !mData.isEmpty()) {
            return mData.size();
        } else {
            return 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class SettingHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        SettingHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

}
