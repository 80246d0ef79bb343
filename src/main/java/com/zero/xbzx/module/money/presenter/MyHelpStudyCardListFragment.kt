/*
 * Shows the user's paged gift card records and keeps them current through two bus events,
 * registered in initData and unregistered in onDestroy. An exchange_success event with any
 * parameter reloads from page 1; the redemption result dialog posts one carrying the source code.
 * A buy_card_success event whose first parameter is a GiftCardRecord inserts that record through
 * the delegate without reloading. The rule text opens StudentModifyJobRuleActivity.
 */
package com.zero.xbzx.module.money.presenter

import android.content.Intent
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.pay.model.GiftCardRecord
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.activitycenter.presenter.StudentModifyJobRuleActivity
import com.zero.xbzx.module.money.giftcard.GiftRecordPresenter
import com.zero.xbzx.module.money.recharge.GiftCardRecordPresenter

class MyHelpStudyCardListFragment : AppBaseFragment<GiftCardRecordPresenter, GiftRecordPresenter>() {

    private val exchangeSuccessListener = object : EventListener {
        override fun getEventName() = "exchange_success"

        override fun onEvent(event: BusEvent?) {
            event?.let {
                // An event posted without parameters is ignored; the parameter's value itself is
                // never read.
                if (it.params.isNotEmpty()) {
                    viewDelegate.setPageIndex(1)
                    presenter.loadGiftRecords(viewDelegate.getPageIndex())
                }
            }
        }
    }

    private val buyCardListener = object : EventListener {
        override fun getEventName() = "buy_card_success"

        override fun onEvent(event: BusEvent?) {
            event?.let {
                if (it.params.isNotEmpty()) {
                    val param = it.params[0]
                    // Parameters of any other type are dropped without effect.
                    if (param is GiftCardRecord) {
                        viewDelegate.addRecord(param)
                    }
                }
            }
        }
    }

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(View.OnClickListener {
            if (it.id == R.id.modifyJobRuleTv) {
                activity?.let { act ->
                    act.startActivity(Intent(act.applicationContext, StudentModifyJobRuleActivity::class.java))
                }
            }
        }, R.id.modifyJobRuleTv)
    }

    override fun getViewClass(): Class<GiftCardRecordPresenter> {
        return GiftCardRecordPresenter::class.java
    }

    override fun initData() {
        EventBus.getInstance().register(exchangeSuccessListener)
        EventBus.getInstance().register(buyCardListener)
        // Refresh resets the page index to 1 before loading, while load-more requests the
        // delegate's current index.
        viewDelegate.initView(App.instance().context, {
            viewDelegate.setPageIndex(1)
            presenter.loadGiftRecords(viewDelegate.getPageIndex())
        }, {
            presenter.loadGiftRecords(viewDelegate.getPageIndex())
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(exchangeSuccessListener)
        EventBus.getInstance().unregister(buyCardListener)
    }

    override fun createPresenter(): GiftRecordPresenter {
        return GiftRecordPresenter()
    }

}
