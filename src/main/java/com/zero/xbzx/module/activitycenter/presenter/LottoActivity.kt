/*
 * onCreate wires the header clicks and the panel's draw button, then loads the lottery info for
 * LottoPresenter, which saves the prizes as the panel's configuration and shows the counts and the
 * winners. A draw tap first asks the presenter whether drawing is allowed, then sends the draw and
 * hands the prize index and the new counts back to the presenter. Every request goes through
 * [call] and is kept in [disposables], and onDestroy clears them so no result is delivered after
 * the screen is gone.
 */
package com.zero.xbzx.module.activitycenter.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.activitycenter.data.ActivityCenterApi
import com.zero.xbzx.module.activitycenter.lottoview.LuckyMonkeyPanelView
import com.zero.xbzx.module.activitycenter.view.LottoPresenter
import com.zero.xbzx.module.money.dialog.GiftShareDialog
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/** 积分抽奖 (LottoPresenter is its view): loads chances, points and prizes, and draws on the panel's button. */
class LottoActivity : AppBaseActivity<LottoPresenter, DataBinder<*, *>>(), GiftShareDialog.ShareView {

    private val disposables = CompositeDisposable()
    private val api = RetrofitHelper.create(ActivityCenterApi::class.java)

    override fun getViewDelegateClass(): Class<LottoPresenter> = LottoPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.initViews()
        mViewDelegate.setOnClickListener(View.OnClickListener { v ->
            when (v.id) {
                R.id.ivBack -> finish()
                R.id.tvRule -> mViewDelegate.showRulesDialog("活动规则")
                R.id.tvSign -> startActivity(Intent(this, SignInActivity::class.java))
            }
        }, R.id.ivBack, R.id.tvRule, R.id.tvSign)
        findViewById<LuckyMonkeyPanelView>(R.id.panelView1).drawButton.setOnClickListener { draw() }
        call(api.lotteryInfo()) { info ->
            mViewDelegate.updateUser(info.user)
            // Saving the goods here comes before any draw, so the panel can show prizes from the
            // configuration.
            mViewDelegate.saveGoodsConfig(info.goods)
            mViewDelegate.showNotice(info.notices)
        }
    }

    private fun draw() {
        // When the presenter's isDrawable is false, the tap sends no request.
        if (!mViewDelegate.isDrawable) return
        // angle is the ring index that the panel's light has to stop on.
        call(api.lotteryDraw()) { mViewDelegate.startDraw(it.angle, it.user) }
    }

    /**
     * A response that fails, or that succeeds without a result, only shows the server's message.
     * For errors, only a non-blank message from ErrorHandler is shown as a toast.
     */
    private fun <T> call(observable: Observable<ResultResponse<T>>, onResult: (T) -> Unit) {
        disposables.add(observable.schedulerTransform().subscribe({ response ->
            val result = response.result
            if (response.isSuccess && result != null) onResult(result) else ToastUtils.show(response.message)
        }, { error ->
            ErrorHandler.handle(error) { msg, _ -> if (!msg.isNullOrBlank()) ToastUtils.show(msg) }
        }))
    }

    override fun onDestroy() {
        // Clearing disposes the pending requests before the base class tears the screen down.
        disposables.clear()
        super.onDestroy()
    }
}
