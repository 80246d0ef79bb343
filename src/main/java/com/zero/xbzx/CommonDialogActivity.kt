package com.zero.xbzx

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.zero.xbzx.common.mvp.presenter.PresenterActivity

/**
 * Host for one content fragment, picked by the subclass from [modeType] (Intent extra [EXTRA_MODE_TYPE]).
 */
abstract class CommonDialogActivity : PresenterActivity() {

    var modeType = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modeType = intent.getIntExtra(EXTRA_MODE_TYPE, 0)
        if (savedInstanceState == null) commitModeFragment()
    }

    /** Shows the fragment for [modeType] through [showFragment]. */
    abstract fun commitModeFragment()

    /** The view with [viewId] in the content, or null. */
    abstract fun getCachedView(viewId: Int): View?

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        const val EXTRA_MODE_TYPE = "modeType"
    }
}
