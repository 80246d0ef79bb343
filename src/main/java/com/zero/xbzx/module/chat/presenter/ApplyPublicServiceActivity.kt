/*
 * Runs a three-step form whose state lives in the ApplyPublicServiceView delegate: currentStep is
 * the step shown, and mode limits which step headers respond. onCreate loads a stored
 * Assistantship draft for the current username and the sponsor id, then refreshes the delegate.
 * The step headers and nextStep move between steps, and onDestroy saves the draft back through the
 * delegate. Some activity results go to the delegate's public service fragment.
 */
package com.zero.xbzx.module.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.greendao.gen.AssistantshipDao
import com.zero.xbzx.module.chat.view.ApplyPublicServiceView
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.location.ChatLocationManager
import com.zero.xbzx.module.teacher.ApplyPublicServiceViewPresenter as EmptyChatPresenterA
import com.zero.xbzx.ui.TitleBarLayout

class ApplyPublicServiceActivity : AppBaseActivity<ApplyPublicServiceView, EmptyChatPresenterA>(), View.OnClickListener {

    var assistantship: Assistantship? = null


    /**
     * Moves forward only while currentStep is below 2. For example, at step 1 with mode 2 it
     * becomes step 2 with mode 3, which unlocks the step 3 header; at step 2 or 3 it returns
     * unchanged.
     */
    fun nextStep() {
        if (mViewDelegate.currentStep >= 2) {
            return
        }
        ++mViewDelegate.currentStep
        ++mViewDelegate.mode
        mViewDelegate.updateStepViews()
        mViewDelegate.switchStepFragment()
    }

    override fun getDataBinder(): EmptyChatPresenterA {
        return EmptyChatPresenterA()
    }

    override fun getViewDelegateClass(): Class<ApplyPublicServiceView> = ApplyPublicServiceView::class.java


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For code 887, location restarts only if it is enabled. Codes 233 and 666 are passed on
        // to the public service fragment when the delegate exists.
        if (requestCode == 887) {
            if (ChatLocationManager.getInstance().isLocationEnabled(applicationContext)) {
                ChatLocationManager.getInstance().startLocation()
            }
        } else if (requestCode == 233 || requestCode == 666) {
            if (mViewDelegate != null) {
                mViewDelegate.getPublicServiceFragment()?.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns an empty string when the delegate has no target text.
     */
    fun getTargetText(): String {
        return mViewDelegate.getTargetText() ?: ""
    }

    /**
     * Sets RESULT_OK with an empty array through IntentUtils and finishes the activity.
     */
    fun requestPermission() {
        IntentUtils.setResultAndFinish(this, android.app.Activity.RESULT_OK, arrayOf(), true)
    }

    override fun onClick(view: View?) {
        // Each click looks the views up again and compares them by reference with the clicked
        // view.
        if (view == findViewById<TextView>(R.id.step1Tv) || view == findViewById<TextView>(R.id.stepHint1Tv)) {
            // Step 1 can always be opened, and re-selecting it while it is shown does nothing.
            if (mViewDelegate.currentStep != 1) {
                mViewDelegate.currentStep = 1
                mViewDelegate.updateStepViews()
                mViewDelegate.switchStepFragment()
            }
        } else if (view == findViewById<TextView>(R.id.step2Tv) || view == findViewById<TextView>(R.id.stepHint2Tv)) {
            // Step 2 opens only once mode is above 1.
            if (mViewDelegate.mode > 1) {
                if (mViewDelegate.currentStep == 2) {
                    return
                }
                mViewDelegate.currentStep = 2
                mViewDelegate.updateStepViews()
                mViewDelegate.switchStepFragment()
            }
        } else if (view == findViewById<TextView>(R.id.step3Tv) || view == findViewById<TextView>(R.id.stepHint3Tv)) {
            // Step 3 requires mode above 2.
            if (mViewDelegate.mode > 2) {
                if (mViewDelegate.currentStep == 3) {
                    return
                }
                mViewDelegate.currentStep = 3
                mViewDelegate.updateStepViews()
            }
        } else if (view == findViewById<TitleBarLayout>(R.id.titleView).leftIconView) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.apply {
            // A missing "id" extra becomes an empty string, which skips the draft lookup below.
            sponsorId = intent.getStringExtra("id") ?: ""

            if (!sponsorId.isBlank()) {
                // The draft is keyed by the current username and sponsorId; when no row matches,
                // assistantship stays null and mode keeps its value.
                val daoSession = GreenDaoManager.getInstance().daoSession

                //根据用户名和id查询草稿
                assistantship = daoSession.assistantshipDao.queryBuilder()
                        .where(
                                AssistantshipDao.Properties.Username.eq(UserPrefs.getUsername()),
                                AssistantshipDao.Properties.SponsorId.eq(sponsorId)
                        )
                        .build().unique()
                // A non-null positive status, or a non-blank target, sets mode to 2. For example,
                // status 0 with an empty target leaves mode unchanged.
                assistantship?.let { assistantship ->
                    //状态有值且大于0时可进入第二步
                    if (IntentUtils.isNotNull(assistantship.status) && assistantship.status > 0) {
                        mode = 2
                    } else {
                        val targetId = assistantship.target
                        //已经填写了受助人
                        if (!targetId.isNullOrEmpty() && !targetId.isBlank()) {
                            mode = 2
                        }
                    }

                }
            }

            // refresh runs after mode is set, whether or not a draft was found, so the step views
            // reflect the loaded draft.
            refresh()
        }

        // All six step views and the back icon share this activity's onClick.
        IntentUtils.setClickListeners(this, findViewById(R.id.step1Tv), findViewById(R.id.stepHint1Tv), findViewById(R.id.step2Tv), findViewById(R.id.stepHint2Tv), findViewById(R.id.step3Tv), findViewById(R.id.stepHint3Tv), findViewById<TitleBarLayout>(R.id.titleView).leftIconView)

    }

    override fun onDestroy() {
        // The draft is saved on every destroy, before the base class tears down.
        mViewDelegate.saveAssistantship()
        super.onDestroy()
    }
}
