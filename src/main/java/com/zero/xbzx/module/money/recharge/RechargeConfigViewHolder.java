/*
 * Binds one recharge option to a list row: the selected flag comes from the config's isSelected,
 * the tag shows only for type 1, and the coin amount's text colour follows the selection. The coin
 * amount and the price are passed through AmountFormatter.
 */
package com.zero.xbzx.module.money.recharge;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zero.xbzx.R;
import com.zero.xbzx.api.pay.model.PayConfig;
import com.zero.xbzx.download.AmountFormatter;

class RechargeConfigViewHolder extends RecyclerView.ViewHolder {


    public TextView tvCoinAmount;
    public TextView tvPrice;
    private View viewSelected;
    public TextView tvTypeTag;

    RechargeConfigViewHolder(View itemView) {
        super(itemView);
        tvCoinAmount = itemView.findViewById(R.id.tv_coin_amount);
        tvPrice = itemView.findViewById(R.id.tv_price);
        viewSelected = itemView.findViewById(R.id.view_selected);
        tvTypeTag = itemView.findViewById(R.id.tv_type_tag);

    }

    @SuppressLint("DefaultLocale")
    public void bind(PayConfig config, int position) {
        // The colour check below reads viewSelected back, so it always matches config.isSelected
        // as set here.
        viewSelected.setSelected(config.isSelected);
        if (config.getType() == 1) {
            tvTypeTag.setVisibility(View.VISIBLE);
        } else {
            tvTypeTag.setVisibility(View.GONE);
        }
        if (viewSelected.isSelected()) {
            tvCoinAmount.setTextColor(Color.parseColor("#815617"));
        } else {
            tvCoinAmount.setTextColor(Color.parseColor("#957039"));
        }
        tvCoinAmount.setText(String.format("%s学豆", AmountFormatter.format(config.getRecharge())));
        tvPrice.setText(String.format("¥%s", AmountFormatter.format(config.getActualAmount())));
    }

}
