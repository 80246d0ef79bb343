/*
 * Binds the target-editing fragment to its layout and adds no other behavior.
 */
package com.zero.xbzx.module.chat.view

import com.zero.hyzx.student.R
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.module.chat.presenter.EditTargetFragment

class EditTargetView: BasePresenter<EditTargetFragment>(){
  override fun getLayoutId(): Int {
    return R.layout.fragment_edit_target
  }
}
