/*
 * Shows Wi-Fi scan results as rows of network names in a RecyclerView and reports row taps to an
 * optional listener. The adapter keeps the caller's list object itself, not a copy. The row count
 * and the binding both read that list, and a null list gives zero rows. Each holder is built by
 * inflating the item layout and binding its name view. onBindViewHolder then fills the holder with
 * the SSID and a click handler.
 */
package com.cyvilor.voicebox.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvilor.voicebox.R;

import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ScanResult> mWifiResultList;
    private LayoutInflater mInflater;
    private OnWifiItemClickListener mListener;

    public void setOnWifiItemClickListener(OnWifiItemClickListener listener) {
        mListener = listener;
    }

    public WifiListAdapter(Context context, List<ScanResult> scanResults) {
        mWifiResultList = scanResults;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiListViewHolder(mInflater.inflate(R.layout.item_wifi_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WifiListViewHolder) {
            WifiListViewHolder wifiViewHolder = (WifiListViewHolder) holder;
            // getItemCount already reports zero rows in this state, so this guard only stops a get
            // on an empty or null list from throwing.
            if(mWifiResultList == null || mWifiResultList.size() <=0)
                return;
            final ScanResult scanResult = mWifiResultList.get(position);
            wifiViewHolder.tvWifiName.setText(scanResult.SSID);
            // The handler captures the result and position as they were at bind time. The listener
            // is read on each click, so it may be set after rows are bound.
            wifiViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onWifiItemClick(scanResult, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mWifiResultList == null ? 0 : mWifiResultList.size();
    }

    public interface OnWifiItemClickListener {
        void onWifiItemClick(ScanResult scanResult, int position);
    }

    public class WifiListViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_wifi_name)
        TextView tvWifiName;
        View itemView;

        public WifiListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
