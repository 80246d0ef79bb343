/*
 * Shows a paged list of lost card records. The view delegate receives a refresh callback and a
 * load-more callback, and both set the binder's page counter and then call loadLoseCardRecords,
 * which reads that counter.
 */
package com.zero.xbzx.module.money.presenter

import android.annotation.SuppressLint
import android.os.Bundle
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.money.giftcard.LoseCardRecordPresenter
import com.zero.xbzx.module.money.recharge.TeacherCardListPresenter

@SuppressLint("Registered")
class MyTeacherCardLoseListActivity : AppBaseActivity<TeacherCardListPresenter, LoseCardRecordPresenter>() {

    override fun getViewDelegateClass(): Class<TeacherCardListPresenter> {
        return TeacherCardListPresenter::class.java
    }

    override fun getDataBinder(): LoseCardRecordPresenter {
        return LoseCardRecordPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate!!.run {
            // Refresh resets the page to 1, while load-more advances it, for example from 1 to 2,
            // before loading again.
            initView({ mBinder!!.page = 1; mBinder!!.loadLoseCardRecords() }, {
                mBinder!!.page++
                mBinder!!.loadLoseCardRecords()
            })
            getNextClass()
        }

        // The first load uses whatever page value the binder starts with.
        mBinder!!.loadLoseCardRecords()

    }
}
