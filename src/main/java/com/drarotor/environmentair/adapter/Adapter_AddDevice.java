/*
 * Shows a list of PopAddDeviceBean devices in a RecyclerView, one row per bean, with its location,
 * temperature, switch state and online state. When the list is null or empty and notEmpty is
 * false, it shows a single placeholder row instead. That row's button calls onAddClick.
 * getItemCount and getItemViewType must agree on this case: an empty list gives a count of 1 and
 * EMPTYTYPE, or a count of 0 when notEmpty is true. Taps, long presses and the add button are all
 * forwarded to one OnItemClickListener. That listener must be set before the user can touch a row.
 */
package com.drarotor.environmentair.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarotor.environmentair.R;
import com.drarotor.environmentair.bean.PopAddDeviceBean;

import java.util.List;

public class Adapter_AddDevice extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType; they reach onCreateViewHolder as its int
     * argument.
     */
    int EMPTYTYPE = 1;
    int HAVEDATATYPE = 2;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PopAddDeviceBean> mData;
    OnItemClickListener mOnItemClickListener;

    /**
     * When true, the empty placeholder is never used, so an empty list shows no rows at all.
     */
    private boolean notEmpty;

    public Adapter_AddDevice(Context context, List<PopAddDeviceBean> mData) {
        this.mContext = context;
        this.mData = mData;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * The two-argument constructor leaves notEmpty false, so an empty list shows the add
     * placeholder.
     */
    public Adapter_AddDevice(Context context, List<PopAddDeviceBean> mData, boolean notEmpty) {
        this.notEmpty = notEmpty;
        this.mContext = context;
        this.mData = mData;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the given list reference and rebinds every row. Later edits to that list appear only
     * after another notify call.
     */
    public void setData(List<PopAddDeviceBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Log.d("tag", "onCreateViewHolder: " + (mData == null ? 0 : mData.size()));
        // Here i is the view type, not the position.
        if (i == HAVEDATATYPE) {
            View inflate = mLayoutInflater.inflate(R.layout.item_device, null);
            return new AddDeviceHolder(inflate);
        } else {
            View inflate = mLayoutInflater.inflate(R.layout.item_device_empty, null);
            return new AddDeviceHolderEmpty(inflate);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example: a null list with notEmpty true returns HAVEDATATYPE, but getItemCount returns
        // 0, so no device row is ever bound to the missing data.
        if (notEmpty) {
            return HAVEDATATYPE;
        } else if (mData != null && !mData.isEmpty()) {
            return HAVEDATATYPE;
        } else {
            return EMPTYTYPE;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder item, final int i) {
        // Holders are told apart by class, which matches the type chosen in onCreateViewHolder.
        if (item instanceof AddDeviceHolderEmpty) {
            Log.d("tag", "onBindViewHolder: AddDeviceHolderEmpty" + (mData == null ? 0 : mData.size()));
            ((AddDeviceHolderEmpty) item).tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setOnItemClickListener must have been called; a null listener makes this tap
                    // throw.
                    mOnItemClickListener.onAddClick();
                }
            });
        } else {
            Log.d("tag", "onBindViewHolder: AddDeviceHolder" + mData.size());
            AddDeviceHolder holder = (AddDeviceHolder) item;
            PopAddDeviceBean bean = mData.get(i);
            holder.tv_roomname.setText(bean.getLocation());
            holder.tv_temp.setText(bean.getTemp() + "℃");
            // Disabled so the user cannot toggle the checkbox; it only reflects the switch state
            // of the bean.
            holder.tv_open_state.setEnabled(false);
            // "0" means switched on. The literal is on the left, so a null status counts as off.
            holder.tv_open_state.setChecked("0".equals(bean.getSwitchStatus()));
            if ("0".equals(bean.getSwitchStatus())) {
                holder.tv_open_state.setText("已开启");
            } else {
                holder.tv_open_state.setText("未开启");

            }

            // Only "1" counts as online and is shown in green; any other value, null included,
            // shows Offline in red.
            if ("1".equals(bean.getDeviceStatus())) {
                holder.tvOnline.setText("Online");
                holder.tvOnline.setTextColor(Color.parseColor("#4CAF50"));
            } else {
                holder.tvOnline.setText("Offline");
                holder.tvOnline.setTextColor(Color.RED);
            }


            // The position i is captured at bind time and handed to the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(i);
                }
            });
            // A long press asks to delete the device.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the ordinary click listener does
                    // not also fire.
                    mOnItemClickListener.onDelClick(i);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Log.d("tag", "getItemCount: " + (mData == null ? 0 : mData.size()));
        // Example: 3 beans give 3 rows. A null or empty list gives 1 placeholder row, or 0 rows
        // when notEmpty is true.
        if (mData != null && !mData.isEmpty()) {
            return mData.size();
        } else {
            if (notEmpty) return 0;
            return 1;
        }
    }

    public interface OnItemClickListener {
        void onAddClick();
        void onItemClick(int position);
        void onDelClick(int position);
    }

    class AddDeviceHolder extends RecyclerView.ViewHolder {
        TextView tv_roomname;
        TextView tv_temp;
        CheckBox tv_open_state;
        TextView tvOnline;

        AddDeviceHolder(View itemView) {
            super(itemView);
            tv_roomname = itemView.findViewById(R.id.tv_roomname);
            tv_temp = itemView.findViewById(R.id.tv_temp);
            tvOnline = itemView.findViewById(R.id.tvOnline);
            tv_open_state = itemView.findViewById(R.id.tv_open_state);
        }
    }

    class AddDeviceHolderEmpty extends RecyclerView.ViewHolder {
        Button tv_add;

        AddDeviceHolderEmpty(View itemView) {
            super(itemView);
            tv_add = itemView.findViewById(R.id.tv_add);
        }
    }
}
