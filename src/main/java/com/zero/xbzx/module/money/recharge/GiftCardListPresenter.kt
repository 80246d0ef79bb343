/*
 * Shows a vertical list of gift goods: initView binds the RecyclerView, the divider, the adapter
 * and the click callback, and setGoods then replaces the adapter's whole data list. initView has
 * to run first, because both lateinit fields are set only there, and setGoods would otherwise
 * throw.
 */
package com.zero.xbzx.module.money.recharge

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.pay.model.GiftGoods
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.module.money.adapter.GiftCardListAdapter
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.cardview.XLinearLayoutManager

class GiftCardListPresenter : BaseMvpView() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: GiftCardListAdapter

    override fun getLayoutId() = R.layout.module_gift_card_list_fragment

    fun setGoods(giftGoods: List<GiftGoods>) {
        adapter.dataList = giftGoods
    }

    fun initView(
        context: Context,
        onItemClick: ((item: GiftGoods, position: Int) -> Unit)?
    ) {
        recyclerView = get(R.id.recyclerView)
        recyclerView.layoutManager = XLinearLayoutManager(App.instance().context)
        // 18 dp converted to pixels for the current screen density; it is the third
        // RecycleViewDivider argument, and the other four are zero.
        val padding = DensityUtils.dp2px(
            App.instance().context,
            18f
        )
        recyclerView.addItemDecoration(
            RecycleViewDivider(
                0,
                0,
                padding,
                0,
                0
            )
        )
        adapter = GiftCardListAdapter(context.applicationContext)
        recyclerView.adapter = adapter
        adapter.clickListener = onItemClick
    }
}
