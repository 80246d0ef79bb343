/*
 * A list page of orders whose type argument (1 or 2, set by OnceCardUseRecordActivity) is passed
 * to OnceCardUseRecordModel.loadOrders along with the view delegate's page index.
 */
package com.zero.xbzx.module.vipuser.presenter

import android.os.Bundle

import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.vip.model.OnceCardUseRecordModel
import com.zero.xbzx.module.vipuser.view.OnceCardUseRecordView

class OnceCardUseRecordFragment : AppBaseFragment<OnceCardUseRecordView, OnceCardUseRecordModel>() {
    var type = 1
        private set
    override fun createPresenter(): OnceCardUseRecordModel {
        return OnceCardUseRecordModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments is null.
        type = arguments?.getInt("type") ?: 1
    }

    override fun getViewClass(): Class<OnceCardUseRecordView> {
        return OnceCardUseRecordView::class.java
    }

    override fun initData() {
        // The first action restarts from page 1; the second loads whatever page the delegate
        // currently reports.
        viewDelegate.setActions({
            viewDelegate.resetPage(1)
            presenter.loadOrders(viewDelegate.getPageIndex(), type)
        }, {
            presenter.loadOrders(viewDelegate.getPageIndex(), type)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
