/*
 * Hosts the student card bag screen. It reads the requested card type index from the launching
 * intent, builds the tabs through its view delegate, and handles the back button and the link to
 * the lost card list. No data binder of its own is supplied; the binder type is left as a generic
 * BasePresenter.
 */
package com.zero.xbzx.module.money.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.module.money.recharge.StudentCardBagTabPresenter

class StudentCardBagListActivity : AppBaseActivity<StudentCardBagTabPresenter, BasePresenter<*, *>>() {


    // 票夹类型
    var cardTypeIndex: Int = 0
        private set

    override fun bindEventListener() {
        // Only the two view ids passed at the end of this call receive the listener.
        mViewDelegate!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Taps in quick succession are dropped so one burst cannot finish twice or open
                // the lost list several times.
                if (ClickUtils.isFastClick()){
                    return
                }
                when (v.id) {
                    R.id.iv_back -> {
                        finish()
                    }

                    R.id.rl_go_to_lose_ticket_list -> {
                        startActivity(Intent(applicationContext, MyTeacherCardLoseListActivity::class.java))

                    }
                }
            }
        }, R.id.iv_back, R.id.rl_go_to_lose_ticket_list)
    }


    override fun getViewDelegateClass(): Class<StudentCardBagTabPresenter> {
        return StudentCardBagTabPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the intent carries no index, and is set before initTabs runs. The
        // setter is private, so only this activity assigns it.
        cardTypeIndex = intent.getIntExtra("card_type_index", 0)

        mViewDelegate!!.initTabs(applicationContext)
    }

}
