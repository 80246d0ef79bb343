/*
 * Shows a paged voucher list whose kind is chosen by sourceId, read from the id argument and 1
 * when absent. initData registers two bus listeners, configures the delegate with refresh and
 * load-more callbacks, and loads the current page; onDestroy unregisters both listeners. With
 * sourceId 1, a user_teacher_card event carrying a String removes that record. With sourceId 2, a
 * student_question_success event reloads page 1, and adapterQuestion reports deletions back
 * through onDelete.
 */
package com.zero.xbzx.module.money.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.pay.model.VoucherInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.activitycenter.presenter.StudentModifyJobRuleActivity
import com.zero.xbzx.module.money.adapter.VoucherAdapter
import com.zero.xbzx.module.money.giftcard.VoucherPresenter
import com.zero.xbzx.module.money.recharge.MyCardListPresenter

class MyCardListFragment : AppBaseFragment<MyCardListPresenter, VoucherPresenter>(),
        VoucherAdapter.OnDeleteListener {

    /**
     * Stays 1 unless the arguments carry an id; both listeners read it and every load request
     * sends it.
     */
    private var sourceId = 1

    private val teacherCardListener = object : EventListener {
        override fun getEventName() = "user_teacher_card"

        override fun onEvent(event: BusEvent?) {
            event?.let {
                if (it.params.isNotEmpty()) {
                    val param = it.params[0]
                    // Only String parameters on a sourceId 1 list take effect; for example, a
                    // sourceId 2 list keeps its records.
                    if (param is String && sourceId == 1) {
                        viewDelegate.removeRecord(param)
                    }
                }
            }
        }
    }

    private val questionSuccessListener = object : EventListener {
        override fun getEventName() = "student_question_success"

        override fun onEvent(event: BusEvent?) {
            event?.let {
                if (it.params.isNotEmpty() && sourceId == 2) {
                    // Reloads page 1 for source 2; the delegate's own page index is not reset
                    // here.
                    presenter.loadVouchers(1, 2)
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

    override fun onDelete(voucherInfo: VoucherInfo?, adapterPos: Int) {
        voucherInfo?.let {
            // A null voucher is ignored; otherwise the voucher id goes to the presenter together
            // with the adapter position.
            presenter.deleteVoucher2(it.id, adapterPos)
        }
    }

    override fun getViewClass(): Class<MyCardListPresenter> {
        return MyCardListPresenter::class.java
    }

    override fun initData() {
        EventBus.getInstance().register(questionSuccessListener)
        EventBus.getInstance().register(teacherCardListener)
        // Refresh resets the page index to 1 before loading; load-more reuses whatever index the
        // delegate currently holds.
        viewDelegate.setupView(sourceId, App.instance().context, {
            viewDelegate.setPageIndex(1)
            presenter.loadVouchers(viewDelegate.getPageIndex(), sourceId)
        }, {
            presenter.loadVouchers(viewDelegate.getPageIndex(), sourceId)
        })
        viewDelegate.loadAdapter()
        presenter.loadVouchers(viewDelegate.getPageIndex(), sourceId)
        // Only the sourceId 2 list receives delete callbacks from adapterQuestion.
        if (sourceId == 2) {
            viewDelegate.adapterQuestion.setOnDeleteListener(this)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(teacherCardListener)
        EventBus.getInstance().unregister(questionSuccessListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // The argument is read before super.onViewCreated, so anything the base call runs already
        // sees the final sourceId.
        args?.let { bundle ->
            sourceId = bundle.getInt("id", 1)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun createPresenter(): VoucherPresenter {
        return VoucherPresenter()
    }
}
