/*
 * Edits the learning target as one step of ApplyPublicServiceActivity. initData fills the field
 * from the activity's assistantship, and the submit button validates the text before asking the
 * activity to move on with nextStep; getTargetText hands the trimmed text to callers.
 */
package com.zero.xbzx.module.chat.presenter

import android.view.View
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.view.EditTargetView
import com.zero.xbzx.module.teacher.EditTargetPresenter
import kotlinx.android.synthetic.main.fragment_edit_target.*

class EditTargetFragment : AppBaseFragment<EditTargetView, EditTargetPresenter>(), View.OnClickListener {

    override fun getViewClass(): Class<EditTargetView> {
        return EditTargetView::class.java
    }

    override fun createPresenter(): EditTargetPresenter {
        return EditTargetPresenter()
    }

    override fun initData() {
        val activity = activity
        if (activity is ApplyPublicServiceActivity) {
            val assistantship = activity.assistantship
            if (null != assistantship) {
                // A null target leaves the field empty.
                indexEdit.editText.setText(assistantship.target ?: "")
            }
        }
        IntentUtils.setClickListeners(this, submitTv)
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when (v) {
            submitTv -> {
                // The trimmed text must be non-blank and at least 10 characters by Kotlin string
                // length, so "abcdefghi" (9 characters) is rejected.
                val target = indexEdit.text.toString()
                if (target.trim().isBlank()) {
                    ToastUtils.show("请填写学习目标")
                    return
                }
                if (target.trim().length < 10) {
                    ToastUtils.show("学习目标至少10个字")
                    return
                }
                val activity = activity
                // Under any other host activity a valid target does nothing.
                if (activity is ApplyPublicServiceActivity) {
                    activity.nextStep()
                }
            }
        }
    }

    // Trimmed like the text checked on submit, so surrounding spaces never reach the caller.
    fun getTargetText(): String {
        return indexEdit.text.toString().trim()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
