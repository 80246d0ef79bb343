/*
 * Lists gift goods: initData wires the view delegate's item callback first and then asks
 * GiftGoodsPresenter to load the goods. Tapping an item opens HelpStudyCardInfoActivity with the
 * item under the gift_card_info extra and records tracking event 51 with the item's style. The
 * rule text opens GiftCardDescActivity.
 */
package com.zero.xbzx.module.money.presenter

import android.content.Intent
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.money.giftcard.GiftGoodsPresenter
import com.zero.xbzx.module.money.recharge.GiftCardListPresenter
import com.zero.xbzx.module.vipuser.presenter.HelpStudyCardInfoActivity
import java.util.HashMap

class HelpStudyCardListFragment : AppBaseFragment<GiftCardListPresenter, GiftGoodsPresenter>() {

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            // The only registered view is modifyJobRuleTv, so this check just guards the click;
            // tracking event 49 fires even when no activity is attached.
            if (it.id == R.id.modifyJobRuleTv) {
                activity?.let { act ->
                    act.startActivity(Intent(act.applicationContext, GiftCardDescActivity::class.java))
                }
                EventTracker2.track(49)
            }
        }, R.id.modifyJobRuleTv)
    }

    override fun getViewClass(): Class<GiftCardListPresenter> {
        return GiftCardListPresenter::class.java
    }

    override fun initData() {
        viewDelegate.initView(App.instance().context, { info, _ ->
            activity?.let { ctx ->
                val pairs = mutableMapOf<String, Any?>("gift_card_info" to info)
                val intent = Intent(ctx.applicationContext, HelpStudyCardInfoActivity::class.java)
                // The map is flattened into pairs for IntentUtils.putExtras, so the info object
                // travels under the gift_card_info key.
                IntentUtils.putExtras(intent, *pairs.toList().toTypedArray())
                ctx.startActivity(intent)
            }
            // Tracking runs even when the fragment is detached and no screen was opened; the style
            // is sent as text under the 类型 key.
            val map = HashMap<String, String>()
            map["类型"] = "${info.style}"
            EventTracker2.trackWithParams(51, map)
        })
        presenter.loadGiftGoods()
    }

    override fun createPresenter(): GiftGoodsPresenter {
        return GiftGoodsPresenter()
    }
}
