/*
 * Runs a three-step application screen in which currentStep picks the highlighted step labels and
 * the fragment shown in the content container, and refresh applies both in that order. Step 1
 * shows the target-editing fragment. Step 2 shows the service form, created with sponsorId as its
 * "id" argument. Step 3 only changes the title and swaps no fragment. saveAssistantship merges the
 * entered target with the form's data and writes the record to the local GreenDao database,
 * reusing the activity's existing record id so that repeat saves overwrite the same row.
 */
package com.zero.xbzx.module.chat.view

import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceActivity
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceFragment
import com.zero.xbzx.module.chat.presenter.EditTargetFragment
import com.zero.xbzx.module.login.model.UserPrefs

class ApplyPublicServiceView : BasePresenter2<ApplyPublicServiceActivity>() {
  /**
   * 当前步骤(1~3)
   */
  var currentStep: Int = 1
  private var editTargetFragment: EditTargetFragment? = null
  private var publicServiceFragment: ApplyPublicServiceFragment? = null
  var sponsorId = ""
  var mode = 1

  override fun getLayoutId(): Int {
    return R.layout.activity_apply_public_service
  }

  fun getPublicServiceFragment() = publicServiceFragment

  fun getTargetText() = editTargetFragment?.getTargetText()

  fun updateStepViews() {
    activity.findViewById<TextView>(R.id.step1Tv).isSelected = currentStep == 1
    activity.findViewById<TextView>(R.id.stepHint1Tv).isSelected = currentStep == 1

    activity.findViewById<TextView>(R.id.step2Tv).isSelected = currentStep == 2
    activity.findViewById<TextView>(R.id.stepHint2Tv).isSelected = currentStep == 2

    activity.findViewById<TextView>(R.id.step3Tv).isSelected = currentStep == 3
    activity.findViewById<TextView>(R.id.stepHint3Tv).isSelected = currentStep == 3

    // Only step 3 changes the title, and nothing here sets it back for other steps.
    if (currentStep == 3) {
      activity.findViewById<com.zero.xbzx.ui.TitleBarLayout>(R.id.titleView).centerTitleView.text = "资料审核中"
    }
  }

  /**
   * 根据当前步骤切换显示对应的fragment
   */
  fun switchStepFragment() {
    // There is no branch for step 3, so whichever fragment was shown last stays visible.
    when (currentStep) {
      1 -> {
        if (IntentUtils.isNull(editTargetFragment)) {
          editTargetFragment = EditTargetFragment()
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        // Each fragment is added once and then only shown or hidden, so its views and typed input
        // survive switching between steps.
        if (!editTargetFragment!!.isAdded) {
          transaction.add(R.id.contentFragmentFl, editTargetFragment!!)
        }
        transaction.show(editTargetFragment!!)

        if (IntentUtils.isNotNull(publicServiceFragment) && publicServiceFragment!!.isAdded) {
          transaction.hide(publicServiceFragment!!)
        }
        // This commit still runs after the activity has saved its state, but the switch may then
        // be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
      }
      2 -> {
        val transaction = activity.supportFragmentManager.beginTransaction()
        if (IntentUtils.isNotNull(editTargetFragment) && editTargetFragment!!.isAdded) {
          transaction.hide(editTargetFragment!!)
        }
        if (IntentUtils.isNull(publicServiceFragment)) {
          publicServiceFragment = ApplyPublicServiceFragment()
          // The sponsor id is bound only when the fragment is created, so a later change to
          // sponsorId does not reach an existing fragment.
          publicServiceFragment?.arguments = androidx.core.os.bundleOf("id" to sponsorId)
        }
        if (!publicServiceFragment!!.isAdded) {
          transaction.add(R.id.contentFragmentFl, publicServiceFragment!!)
        }
        transaction.show(publicServiceFragment!!)
        transaction.commitAllowingStateLoss()
      }
    }
  }

  fun refresh() {
    if (IntentUtils.isNull(activity)) return
    updateStepViews()
    switchStepFragment()
  }

  fun saveAssistantship() {
    val targetText = editTargetFragment?.getTargetText()
    var assistantship = activity.assistantship ?: Assistantship()
    // Nothing is saved while the target is null or blank, which includes the case where the step 1
    // fragment was never created.
    if (targetText.isNullOrBlank()) return
    if (publicServiceFragment != null) {
      // Once the form exists, its freshly built object replaces the activity's record, so the only
      // fields carried over are the target and the ones set below.
      assistantship = publicServiceFragment!!.createAssistantship()
    }
    assistantship.target = targetText
    // An existing record keeps its _ID so that insertOrReplace overwrites it. A new record gets
    // the sponsor and the current username only here, on its first save.
    if (IntentUtils.isNotNull(activity.assistantship)) {//已经保存,更新离线数据库
      assistantship._ID = activity.assistantship!!._ID
    } else {
      assistantship.sponsorId = sponsorId
      assistantship.username = UserPrefs.getUsername()
    }
    activity.assistantship = assistantship
    GreenDaoManager.getInstance().daoSession.assistantshipDao.insertOrReplace(activity.assistantship!!)
  }

}
