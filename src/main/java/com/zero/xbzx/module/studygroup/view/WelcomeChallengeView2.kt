/*
 * Drives the welcome-challenge screen. initViews must run first: it sizes the status-bar spacer
 * and sets up the reward list. bindChallenge then fills the highlighted free-question total and
 * the per-phase rewards from a ChallengeVo, and startChallenge stores the start flag before
 * handing control to the activity. totalAward keeps the last bound count for readers outside this
 * class.
 */
package com.zero.xbzx.module.studygroup.view

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.model.ChallengeVo
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.studygroup.adapter.ChallengeRewardAdapter
import com.zero.xbzx.module.studygroup.presenter.StartWelcomeChallengeActivity
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.widget.RecycleViewDivider

class WelcomeChallengeView2 : BasePresenter2<StartWelcomeChallengeActivity>() {
  /**
   * These are set in initViews, so calling bindChallenge before it throws for an uninitialized
   * lateinit property.
   */
  private lateinit var totalRewardTv: TextView
  private lateinit var recyclerView: RecyclerView
  private lateinit var adapter: ChallengeRewardAdapter

  /**
   * 免费提问次数
   */
  var totalAward: Int = 0
    private set

  override fun getLayoutId(): Int {
    return R.layout.activity_welcome_challenge_info
  }

  fun initViews() {
    val statusBarHeight = DensityUtils.getStatusBarHeight(activity)

    val statusBarSpace = get<View>(R.id.topView)
    val layoutParams = statusBarSpace.layoutParams
    // The spacer takes the status bar's height so the content starts below it.
    layoutParams.height = statusBarHeight
    statusBarSpace.layoutParams = layoutParams
    totalRewardTv = get(R.id.totalRewardTv)
    val marginParent = get<LinearLayout>(R.id.contentLayout)
    recyclerView = get(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)
    adapter = ChallengeRewardAdapter(activity.applicationContext)
    recyclerView.adapter = adapter
    val verticalPad =
      IntentUtils.dpToPx(activity, 19f).toInt()

    val line = RecycleViewDivider(
      0,
      Color.WHITE, verticalPad, 0, 0
    )
    recyclerView.addItemDecoration(line)
  }

  fun bindChallenge(info: ChallengeVo) {
    val config = info.config
    // A missing config falls back to 1, so the title gets "1次免费提问" as its highlighted phrase.
    totalAward = config?.totalAward ?: 1
    val content = activity.getString(R.string.rewardTitle, totalAward)
    ColorTextUtils.setColorText(
      totalRewardTv,
      content,
      ContextCompat.getColor(activity.applicationContext, R.color.color_FF6C39),
      *arrayOf(
        "${totalAward}次免费提问",
      )
    )
    // If there are no phase awards, the adapter gets an empty list instead of null.
    val phaseAwards = info.config?.phaseAwards ?: ArrayList()
    adapter.setDataList(phaseAwards)
  }

  /**
   * 开始挑战
   */
  fun startChallenge() {
    // The flag is stored before the activity starts the challenge.
    StudentPrefs.setStartNewChallenge(1)
    activity.startWelcomeChallenge()
  }

}
