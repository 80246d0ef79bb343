/*
 * Binds PayConfig offers to item_recharge_config rows and keeps the selection in each config's
 * isSelected flag. Tapping a row sets the flag on that config alone and redraws every row.
 * getSelected returns the first flagged config, or null.
 */
package com.zero.xbzx.module.money.recharge;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.PayConfig;

import java.util.ArrayList;
import java.util.List;

/** The recharge offers; a tap selects one. */
class RechargeGridAdapter extends RecyclerView.Adapter<RechargeConfigViewHolder> {
    private List<PayConfig> dataList = new ArrayList<>();

    void setDataList(List<PayConfig> list) {
        // A null list becomes empty. The given list is not copied, so the flags that taps set land
        // in the caller's own objects.
        dataList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    PayConfig getSelected() {
        for (PayConfig config : dataList) {
            // If several configs are flagged the first one wins; if none are, for example right
            // after setDataList, the result is null.
            if (config.isSelected) return config;
        }
        return null;
    }

    @NonNull
    @Override
    public RechargeConfigViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RechargeConfigViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recharge_config, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeConfigViewHolder holder, int position) {
        PayConfig config = dataList.get(position);
        holder.bind(config, position);
        holder.itemView.setOnClickListener(v -> {
            for (PayConfig item : dataList) {
                // The comparison is by identity, so only this exact object is selected even if
                // another config is equal to it.
                item.isSelected = item == config;
            }
            // A full refresh also redraws the row that was selected before, now unselected.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
