/*
 * Displays a fixed layout describing gift cards; it declares only the base view and presenter
 * types and adds no listeners or data loading.
 */
package com.zero.xbzx.module.money.presenter

import android.os.Bundle
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter

class GiftCardDescActivity : AppBaseActivity<BaseMvpView, BasePresenter<BaseMvpView, *>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gift_card_description_content)
    }
}
