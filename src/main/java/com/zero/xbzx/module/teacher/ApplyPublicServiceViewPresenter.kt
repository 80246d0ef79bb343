/*
 * Presenter that binds ApplyPublicServiceView without a network API, so createApi returns null.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.module.chat.view.ApplyPublicServiceView

class ApplyPublicServiceViewPresenter : BasePresenter<ApplyPublicServiceView, Any>() {
    override fun createApi(): Any? {
        return null
    }
}
