/*
 * Entry screen for the welcome challenge. In onCreate it reads the study id, initializes the views
 * and asks the presenter to load challenge info. Clicks close the screen, show the rules, start
 * the challenge with the cached avatar and nickname, or open the talent hall.
 * startWelcomeChallenge opens WelcomeChallengeActivity with the stored id and finishes this
 * screen; it relies on studyId having been set in onCreate.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.presenter2.WelcomeChallengePresenter
import com.zero.xbzx.module.studygroup.view.WelcomeChallengeView2
import com.zero.xbzx.ui.dialog.CommDialog

class StartWelcomeChallengeActivity : AppBaseActivity<WelcomeChallengeView2,WelcomeChallengePresenter>() {

    /**
     * Set in onCreate and read by startWelcomeChallenge; it is an empty string when no "id" extra
     * was passed.
     */
    private lateinit var studyId:String

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.iv_back -> finish()
                    R.id.tv_rule -> showRulesDialog()
                    // Joining goes through the presenter, using the avatar and nickname cached in
                    // UserPrefs.
                    R.id.tv_join -> mBinder.startChallenge2(UserPrefs.getAvatar(),UserPrefs.getNickname())
                    R.id.tv_talentHall-> this@StartWelcomeChallengeActivity.startActivity(
                        Intent(
                            applicationContext,
                            ChallengeTalentHallActivity::class.java
                        )
                    )
                }
            }
        }, R.id.tv_rule, R.id.iv_back, R.id.tv_talentHall, R.id.tv_join)
    }

    override fun getViewDelegateClass(): Class<WelcomeChallengeView2> = WelcomeChallengeView2::class.java


    @SuppressLint("SetTextI18n")
    private fun showRulesDialog() {
        val dialog = CommDialog(this)
        // Both the title and the body text include totalAward from the view delegate, so the rules
        // match the loaded challenge.
        dialog.setContentTitle(mViewDelegate.totalAward.toString()+"天学霸养成计划规则")
            .setPositiveButton("我知道了") { dialog.dismiss() }
            .hideClose()
        dialog.okTv.setBackgroundResource(R.drawable.bg_btn_round_solid)
        val contentTv = dialog.contentTv
        contentTv.typeface = Typeface.DEFAULT_BOLD
        val descTv = TextView(applicationContext)
        ViewUtils.setTextSizeRes(descTv, R.dimen.challenge_rule_text_size)
        descTv.text = getString(R.string.welcome_challenge_rule, mViewDelegate.totalAward)
        ViewUtils.setTextColorRes(descTv, R.color.challenge_rule_text)
        val descLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Margins are 16 dp on the left, 11 dp on the top and 7 dp on the right, each converted to
        // whole pixels.
        descLp.setMargins(
            IntentUtils.dpToPx(this, 16f).toInt(),
            IntentUtils.dpToPx(this, 11f).toInt(),
            IntentUtils.dpToPx(this, 7f).toInt(),
            0
        )
        descTv.setLineSpacing(IntentUtils.dpToPx(this, 5f), 1f)
        descTv.layoutParams = descLp
        dialog.setContentView(descTv)
        dialog.show()
    }

    override fun getDataBinder(): WelcomeChallengePresenter {
        return WelcomeChallengePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeStatusBarTextImgColor(false)
        // Falling back to "" keeps the lateinit field initialized even when the extra is missing.
        studyId = intent.getStringExtra("id") ?:""
        mViewDelegate.initViews()
        mBinder.loadChallengeInfo()
    }

    fun startWelcomeChallenge() {
        val intent= Intent(applicationContext,WelcomeChallengeActivity::class.java)
        IntentUtils.putExtras(intent, "id" to studyId)
        startActivity(intent)
        // Finishing removes this screen, so going back from the challenge does not return here.
        finish()
    }
}
