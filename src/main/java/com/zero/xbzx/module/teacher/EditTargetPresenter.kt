/*
 * Presenter for EditTargetView with no backing network API, so createApi returns null.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.module.chat.view.EditTargetView

class EditTargetPresenter : BasePresenter<EditTargetView, Any>() {
    override fun createApi(): Any? {
        return null
    }
}
