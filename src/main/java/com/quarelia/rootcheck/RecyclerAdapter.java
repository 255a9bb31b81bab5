/*
 * Binds a list of DeviceInfo rows to a RecyclerView. Each row is inflated from recycle_row, and
 * its two TextViews are looked up once in CustomViewHolder. On every bind, those views are
 * refilled with the row's field and value.
 */
package com.quarelia.rootcheck;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DeviceInfo> mItemList;

    public RecyclerAdapter(List<DeviceInfo> listItem) {
        // The list is stored as passed, so later changes to it show up only after the adapter is
        // notified.
        mItemList = listItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CustomViewHolder instances.
        CustomViewHolder viewHolder = (CustomViewHolder) holder;

        DeviceInfo deviceInfo = mItemList.get(position);
        viewHolder.device_info_field.setText(deviceInfo.field);
        viewHolder.device_info_value.setText(deviceInfo.value);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != mItemList ? mItemList.size() : 0);
    }

    /**
     * Caches both TextViews so binding does not search the row's view tree each time.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView device_info_field;
        protected TextView device_info_value;

        public CustomViewHolder(View view) {
            super(view);
            this.device_info_field = (TextView) view.findViewById(R.id.device_info_field);
            this.device_info_value = (TextView) view.findViewById(R.id.device_info_value);
        }
    }
}
