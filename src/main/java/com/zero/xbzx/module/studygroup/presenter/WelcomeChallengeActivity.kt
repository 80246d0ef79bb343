/*
 * Drives the welcome study challenge screen: it shows challenge progress, lets the user claim a
 * reward or restart, and opens related screens. onCreate stores the "id" extra as studyId and
 * initialises the WelcomeChallengeView. onResume reloads the challenge info and small-talent data
 * through ChallengeRewardPresenter. Clicks are routed in bindEventListener, either to presenter
 * calls that use values from UserPrefs or to other activities and dialogs. The success and rule
 * dialogs are built here in code; each has its close icon hidden and a dismiss listener on its
 * button.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.download.DialogUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.presenter2.ChallengeRewardPresenter
import com.zero.xbzx.module.studygroup.view.WelcomeChallengeView
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.ext.dp2px
import com.zero.xbzx.util.IntentUtils

class WelcomeChallengeActivity : AppBaseActivity<WelcomeChallengeView, ChallengeRewardPresenter>() {
    /**
     * Set in onCreate, and an empty string if the extra is missing. openTimeStudy reads it, so
     * that method must not run before onCreate.
     */
    private lateinit var studyId: String

    override fun getDataBinder(): ChallengeRewardPresenter = ChallengeRewardPresenter()

    /**
     * Opens the picture picker with enterType 0 when the camera and both storage permissions are
     * granted. Otherwise it asks for all three through requestPermission, opens the picker only
     * once they are granted, and shows a toast on denial.
     */
    fun openPicSelector() {
        if (PermissionUtils.hasPermissions(App.instance().context, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val intent = Intent(App.instance().context, SelectPicActivity::class.java)
            intent.putExtra("enterType", 0)
            startActivity(intent)
        } else {
            // Any exception from the permission request is only printed, and the picker stays
            // closed.
            try {
                requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), object : PermissionCallback {
                    override fun onGetPermission() {
                        val intent = Intent(App.instance().context, SelectPicActivity::class.java)
                        intent.putExtra("enterType", 0)
                        startActivity(intent)
                    }

                    override fun onPermissionDenied() {
                        Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the reward dialog. The reward text fills tv_hint, the close icon is hidden, and the OK
     * button dismisses the dialog through DialogDismissListener.
     */
    fun showSuccessDialog(reward: String) {
        val successView = layoutInflater.inflate(R.layout.layout_welcome_challenge_success, null, false)
        val dialog = DialogUtils.createDialog(this, successView, false);
        val addressTv = successView.findViewById<TextView>(R.id.tv_title)
        val claseIv = successView.findViewById<ImageView>(R.id.iv_close)
        successView.findViewById<TextView>(R.id.tv_gxhd).text = "恭喜你"
        addressTv.text = "【我的】-【提问次卡】"
        successView.findViewById<TextView>(R.id.tv_hint).text = reward
        claseIv.visibility = View.GONE
        val okTv = successView.findViewById<TextView>(R.id.tv_ok)
        okTv.text = "我知道了"
        okTv.setOnClickListener(DialogDismissListener(dialog));
        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showRuleDialog() {
        val dialog = CommDialog(this)
        // The title starts with the day count from getFinish, so a count of 21 gives a title
        // beginning with 21.
        dialog.setContentTitle("${mViewDelegate.getFinish().toString()}天学霸养成计划规则")
                .setPositiveButton("我知道了", CommDialogDismissListener(dialog))
                .hideClose()
        dialog.okTv.setBackgroundResource(R.drawable.bg_btn_round_solid)
        val contentTv = dialog.contentTv
        contentTv.typeface = Typeface.DEFAULT_BOLD

        // The rule body is a TextView built in code and set as the dialog's content. The same day
        // count is formatted into its string resource.
        val tvRule = TextView(applicationContext)
        ViewUtils.setTextSizeRes(tvRule, R.dimen.challenge_rule_text_size)
        tvRule.text = getString(R.string.welcome_challenge_rule, mViewDelegate.getFinish())
        ViewUtils.setTextColorRes(tvRule, R.color.challenge_rule_text)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Sets margins of 16, 11 and 7 dp on the left, top and right, each converted to pixels and
        // truncated to int.
        layoutParams.setMargins(dp2px(16f).toInt(), dp2px(11f).toInt(), dp2px(7f).toInt(), 0)
        // Adds 5 dp of extra spacing between lines, with the multiplier left at 1.
        tvRule.setLineSpacing(dp2px(5f), 1f)
        tvRule.layoutParams = layoutParams
        dialog.setContentView(tvRule)
        dialog.show()
    }

    /**
     * Opens the timing study screen for this challenge's studyId, flagged as the user's own
     * timing.
     */
    fun openTimeStudy() {
        val intent = Intent(applicationContext, NewTimeStudyActivity::class.java)
        IntentUtils.putExtras(intent,
                "id" to studyId,
                "is_my_timing" to true
        )
        startActivity(intent)
    }

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.iv_rule -> { //规则
                        showRuleDialog()
                    }
                    R.id.custom_title_bar_left_icon -> {
                        finish()
                    }
                    R.id.tv_look_other -> {
                        startActivity(Intent(applicationContext, ChallengeTalentHallActivity::class.java))
                    }
                    R.id.receiveGiftTv -> {
                        // Claims the reward, passing the user's stored education value.
                        mBinder.receiveAward2(UserPrefs.getEducation())
                    }
                    R.id.taskResultFunTv -> {
                        // Status 0 restarts the challenge with the stored avatar and nickname, and
                        // status 2 opens the talent hall. Any other status ignores the click.
                        when (mViewDelegate.getStatus()) {
                            0 -> mBinder.restartChallenge2(UserPrefs.getAvatar(), UserPrefs.getNickname())
                            2 -> {
                                startActivity(Intent(applicationContext, ChallengeTalentHallActivity::class.java))
                            }
                        }
                    }

                }
            }
        }, R.id.custom_title_bar_left_icon, R.id.taskResultFunTv, R.id.receiveGiftTv, R.id.iv_rule, R.id.tv_look_other)
    }

    override fun getViewDelegateClass(): Class<WelcomeChallengeView> = WelcomeChallengeView::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyId = intent.getStringExtra("id") ?: ""
        mViewDelegate.initViews()
    }

    override fun onResume() {
        // Runs on every resume, so the challenge data is requested again each time the screen
        // comes back into view.
        mBinder.loadChallengeInfo()
        mBinder.loadSmallTalent()
        super.onResume()
    }
}
