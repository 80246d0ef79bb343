/*
 * Hosts a MyCardListFragment, with argument "id" set to 2, in a FrameLayout built in code under
 * the title 兑换记录.
 */
package com.zero.xbzx.module.money.presenter

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

/** The student's vouchers (兑换记录): the card list page with id 2. */
class VoucherExchangeRecordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "兑换记录"
        val container = FrameLayout(this)
        // The container needs an id so the fragment manager can find it again when the activity is
        // re-created.
        container.id = View.generateViewId()
        setContentView(container)
        // On re-creation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            val fragment = MyCardListFragment()
            fragment.arguments = bundleOf("id" to 2)
            supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        }
    }
}
