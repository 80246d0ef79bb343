/*
 * Renders a multi-day challenge screen: a title with the challenge length, a participant count, a
 * reward progress bar with up to three phase gift slots, a list of today's tasks, and a footer
 * that either counts down to the next reward or shows a result panel. initViews must run first to
 * bind every view. updateInfo then stores the ChallengeVo and runs four private update steps in a
 * fixed order, each reading that stored object. awardCount is written while the footer is built
 * and read later by onCardReceived. updateUserInfo and onCardReceived swap in a new ChallengeUser
 * and rerun updateInfo.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.studygroup.model.AwardProperties
import com.zero.xbzx.api.studygroup.model.ChallengeUser
import com.zero.xbzx.api.studygroup.model.ChallengeVo
import com.zero.xbzx.api.studygroup.model.PhaseAwards
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.download.ColorTextUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.adapter.ChallengeTalentAdapter
import com.zero.xbzx.module.studygroup.presenter.WelcomeChallengeActivity
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.widget.RecycleViewDivider

/**
 * The activity is used as a WelcomeChallengeActivity: openPicSelector, openTimeStudy and
 * showSuccessDialog are called on it directly from task rows and card callbacks.
 */
class WelcomeChallengeView : BasePresenter2<WelcomeChallengeActivity>() {
    /**
     * Last object passed to updateInfo. The private update steps, onCardReceived and
     * updateUserInfo dereference it with !!, so updateInfo must have run at least once before any
     * of them.
     */
    private var challengeVo: ChallengeVo? = null
    /**
     * Free-question count the footer currently offers. updateChallengeStatus rewrites it, and
     * onCardReceived reads it for its dialog text.
     */
    private var awardCount = 0

    /**
     * Binds every lateinit field and sets up the talent list. It must run before updateInfo or
     * setTalentList, because touching an unbound lateinit field throws
     * UninitializedPropertyAccessException.
     */
    fun initViews() {
        titleView = findViewById<TitleBarLayout>(R.id.titleView)

        headIv = findViewById<View>(R.id.headIv) as ImageView
        nameTv = findViewById<View>(R.id.nameTv) as TextView
        findViewById<View>(R.id.cultivateTv) as TextView
        participateNumTv =
            findViewById<View>(R.id.participateNumTv) as TextView
        rewardHintTv =
            findViewById<View>(R.id.rewardHintTv) as TextView
        rewardProgressBar =
            findViewById<View>(R.id.rewardProgressBar) as ProgressBar

        day1GiftTv = findViewById<View>(R.id.day1GiftTv) as TextView
        day1GiftIv = findViewById<View>(R.id.day1GiftIv) as ImageView
        day1Tv = findViewById<View>(R.id.day1Tv) as TextView

        day7GiftIv = findViewById<View>(R.id.day7GiftIv) as ImageView
        day7GiftTv = findViewById<View>(R.id.day7GiftTv) as TextView
        day7Tv = findViewById<View>(R.id.day7Tv) as TextView


        day28GiftIv = findViewById<View>(R.id.day28GiftIv) as ImageView
        day28GiftTv = findViewById<View>(R.id.day28GiftTv) as TextView
        day28Tv = findViewById<View>(R.id.day28Tv) as TextView

        continuityChallengeDayNumTv =
            findViewById<View>(R.id.continuityChallengeDayNumTv) as TextView
        nextGiftDayTv = findViewById<View>(R.id.nextGiftDayTv) as TextView
        receiveGiftTv =
            findViewById<View>(R.id.receiveGiftTv) as TextView

        taskResultLayout =
            findViewById<View>(R.id.taskResultLayout) as LinearLayout
        taskResultStatusTv =
            findViewById<View>(R.id.taskResultStatusTv) as TextView
        taskResultHintTv =
            findViewById<View>(R.id.taskResultHintTv) as TextView
        taskResultFunTv = findViewById<View>(R.id.taskResultFunTv) as TextView

        taskContentLayout =
            findViewById<View>(R.id.taskContentLayout) as ConstraintLayout
        taskStatusTv = findViewById<View>(R.id.taskStatusTv) as TextView
        taskItemsLayout =
            findViewById<View>(R.id.taskItemsLayout) as LinearLayout

        talentContentLayout =
            findViewById<View>(R.id.talentContentLayout) as ConstraintLayout
        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.setLayoutManager(LinearLayoutManager(activity.applicationContext))
        // 12dp is converted to pixels and truncated to Int, then handed to the divider as its
        // third argument, with zeros for the rest.
        val margin: Int =
            IntentUtils.dpToPx(activity, 12f)
                .toInt()
        val divide =
            RecycleViewDivider(
                0,
                0,
                margin, 0, 0
            )
        recyclerView.addItemDecoration(divide)
        // The adapter is created once here; setTalentList only replaces its data, so repeated
        // calls reuse this instance.
        adapter = ChallengeTalentAdapter(activity.applicationContext)
        recyclerView.setAdapter(adapter)

        // A TextView whose layout uses marquee ellipsizing only scrolls while it is selected, so
        // this flag is set once at bind time.
        nextGiftDayTv.setSelected(true)
    }

    /**
     * Layout whose ids initViews looks up; every id bound there must exist in it or the cast
     * fails.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_welcome_challenge
    }


    /**
     * All lateinit fields below are assigned only in initViews.
     */
    private lateinit var titleView: TitleBarLayout
    private lateinit var headIv: ImageView
    private lateinit var nameTv: TextView
    private lateinit var participateNumTv: TextView
    private lateinit var rewardHintTv: TextView
    private lateinit var rewardProgressBar: ProgressBar

    private lateinit var day1Tv: TextView
    private lateinit var day1GiftIv: ImageView
    private lateinit var day1GiftTv: TextView

    private lateinit var day7Tv: TextView
    private lateinit var day7GiftIv: ImageView
    private lateinit var day7GiftTv: TextView

    private lateinit var day28Tv: TextView
    private lateinit var day28GiftIv: ImageView
    private lateinit var day28GiftTv: TextView
    private lateinit var continuityChallengeDayNumTv: TextView
    private lateinit var nextGiftDayTv: TextView
    private lateinit var receiveGiftTv: TextView

    private lateinit var taskResultLayout: LinearLayout
    private lateinit var taskResultStatusTv: TextView
    private lateinit var taskResultHintTv: TextView
    private lateinit var taskResultFunTv: TextView
    private lateinit var taskItemsLayout: LinearLayout
    private lateinit var taskStatusTv: TextView
    private lateinit var taskContentLayout: ConstraintLayout

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ChallengeTalentAdapter
    private lateinit var talentContentLayout: ConstraintLayout

    /**
     * A non-empty list shows the section and replaces the adapter data. An empty list hides the
     * section with GONE and leaves the adapter's old data in place.
     */
    fun setTalentList(users: MutableList<ChallengeUser>) {
        if (users.isNotEmpty()) {
            talentContentLayout.setVisibility(View.VISIBLE)
            adapter.setDataList(users)
        } else {
            talentContentLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Stores the data, fills the header, then refreshes progress, gift icons, tasks and footer
     * from the stored object.
     */
    fun updateInfo(info: ChallengeVo) {
        // Stored before the guards, so onCardReceived and updateUserInfo still have an object to
        // modify even when this call returns early.
        this.challengeVo = info
        // A missing config or userInfo, or a null task list, skips all rendering and leaves the
        // views showing their previous state.
        if (IntentUtils.isNull(info.config) || IntentUtils.isNull(info.userInfo)) {
            return
        }
        if (IntentUtils.isNull(info.config!!.tasks)) {
            return
        }
        // Example: finish 21 gives "21天学霸养成计划". A null finish falls back to 1, matching getFinish.
        titleView.centerTitleView.text =
            ((if (info.config?.finish != null) info.config?.finish else 1).toString() + "天学霸养成计划")

        // Shown only for a non-null, non-zero total. For 35 the text is "已有35人参加", with only "35人"
        // colored highlight orange.
        if (!IntentUtils.isNull(info.userInfo!!.totalCount) && info.userInfo!!.totalCount != 0) {
            participateNumTv.setVisibility(View.VISIBLE)
            val number = info.userInfo!!.totalCount.toString() + '人'
            val text = "已有" + number + "参加"
            ColorTextUtils.setColorText(
                participateNumTv,
                text,
                ContextCompat.getColor(activity.applicationContext, R.color.highlight_orange),
                number
            )
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // the count appears.
            participateNumTv.setVisibility(View.INVISIBLE)
        }
        // A null totalAward is formatted as 0 in the hint string.
        rewardHintTv.setText(activity.getString(R.string.welcome_challenge_reward_hint, info.config!!.totalAward ?: 0))
        ViewUtils.loadImage(
            headIv,
            info.userInfo!!.avatar ?: "",
            R.mipmap.ic_avatar_placeholder
        )
        // The name comes from stored login preferences, not from userInfo; a missing nickname
        // shows an empty string.
        nameTv.setText(UserPrefs.getNickname() ?: "")
        // Order matters. updateTaskList makes the task panel visible, and updateChallengeStatus
        // may then hide it behind the result panel, so the status step must run last.
        updateRewardProgress()
        updateGiftIcons()
        updateTaskList()
        updateChallengeStatus()
    }

    /**
     * Maps the phase awards onto three fixed slots (day1, day7, day28) and sizes the bar from
     * userInfo.doneDays. It returns early when config or its phaseAwards is missing or empty.
     */
    private fun updateRewardProgress() {
        val config: AwardProperties? = challengeVo!!.config
        val userInfo: ChallengeUser? = challengeVo!!.userInfo
        val awardList: List<PhaseAwards>? = config?.phaseAwards
        if (IntentUtils.isNull(config)) {
            return
        }
        if (config?.phaseAwards.isNullOrEmpty()) {
            return
        }
        if (awardList.isNullOrEmpty()) {
            return
        }
        // Only one, two or three phases are handled; any other count leaves slots and bar as they
        // were.
        when (config?.phaseAwards?.size) {
            // With one phase, the two left slots are hidden and the only phase goes into the
            // rightmost slot. The bar runs from 0 to that phase's day, so day 28 with 10 done days
            // fills 10/28.
            1 -> {
                day1GiftTv.setVisibility(View.INVISIBLE)
                day1GiftIv.setVisibility(View.INVISIBLE)
                day1Tv.setVisibility(View.INVISIBLE)

                day7GiftIv.setVisibility(View.INVISIBLE)
                day7GiftTv.setVisibility(View.INVISIBLE)
                day7Tv.setVisibility(View.INVISIBLE)

                // Each displayed phase must have a non-null day; the !! throws otherwise.
                day28Tv.setText("第" + awardList[0].day!! + "天")
                day28GiftTv.setText(awardList[0].count.toString() + "次免费提问")

                rewardProgressBar.max = awardList[0].day ?: 0
                rewardProgressBar.progress = userInfo!!.doneDays ?: 0
            }
            // With two phases, the middle slot is hidden, the phases sit at the left and right
            // slots, and the bar's maximum is the second phase's day.
            2 -> {
                day7GiftIv.setVisibility(View.INVISIBLE)
                day7GiftTv.setVisibility(View.INVISIBLE)
                day7Tv.setVisibility(View.INVISIBLE)

                day1Tv.setText("第" + awardList[0].day!! + "天")
                day1GiftTv.setText(awardList[0].count.toString() + "次免费提问")

                day28Tv.setText("第" + awardList[1].day!! + "天")
                day28GiftTv.setText(awardList[1].count.toString() + "次免费提问")

                rewardProgressBar.max = awardList[1].day ?: 0
                rewardProgressBar.progress = userInfo!!.doneDays ?: 0
            }
            // With three phases, all slots are filled in order, and the bar is split so the second
            // phase sits exactly at its midpoint whatever the real day gaps are.
            3 -> {
                day1Tv.setText("第" + awardList[0].day!! + "天")
                day1GiftTv.setText(awardList[0].count.toString() + "次免费提问")

                day7Tv.setText("第" + awardList[1].day!! + "天")
                day7GiftTv.setText(awardList[1].count.toString() + "次免费提问")

                day28Tv.setText("第" + awardList[2].day!! + "天")
                day28GiftTv.setText(awardList[2].count.toString() + "次免费提问")

                //进度条前半段到第二阶段，后半段到第三阶段
                val count1st = awardList[1].day ?: 0
                val count2rd = awardList[2].day ?: 0

                // Before the second phase, the maximum is twice the second phase's day, so
                // reaching that day lands at half. Example: phases 1, 7, 28 and doneDays 4 give
                // max 14 and progress 4, about 29%.
                if ((userInfo!!.doneDays ?: 0) < count1st) {
                    rewardProgressBar.max = count1st * 2
                    rewardProgressBar.progress = userInfo.doneDays ?: 0
                } else {
                    // From the second phase on, the bar is a percentage: 50 plus the days past
                    // phase two scaled over the remaining gap. Example with phases 1, 7, 28:
                    // doneDays 14 gives 50 + 7 × (50/21) ≈ 66.67, truncated to 66; doneDays 28
                    // gives 100.
                    rewardProgressBar.max = 100
                    rewardProgressBar.progress =
                        (50 + (userInfo.doneDays!! - awardList[1].day!!)
                            .toFloat() * (50f / (count2rd - awardList[1].day!!)).toFloat())!!.toInt()
                }
            }
        }
    }

    /**
     * Switches each gift slot between locked and reached images. One and two phases decide from
     * awardTopDay; three phases decide from doneDays. userInfo must be non-null, because it is
     * dereferenced with !!.
     */
    private fun updateGiftIcons() {
        val config: AwardProperties? = challengeVo!!.config
        val userInfo: ChallengeUser? = challengeVo!!.userInfo

        if (IntentUtils.isNull(config)) {
            return
        }
        if (config?.phaseAwards.isNullOrEmpty()) {
            return
        }
        when (config?.phaseAwards?.size) {
            // A single phase counts as reached once awardTopDay is set to anything other than 0.
            1 -> {
                if (IntentUtils.isNull(userInfo!!.awardTopDay)
                    || userInfo.awardTopDay?.toInt() == 0
                ) {
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                } else {
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_reached)
                }
            }
            // With two phases, awardTopDay null or 0 locks both, a value equal to the first
            // phase's day unlocks only the left slot, and any other value unlocks both.
            2 -> {
                if (IntentUtils.isNull(userInfo!!.awardTopDay)
                    || userInfo.awardTopDay?.toInt() == 0
                ) {
                    day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_locked)
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                } else if (userInfo.awardTopDay == config?.phaseAwards?.get(0)?.day) {
                    day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_reached)
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                } else {
                    day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_reached)
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_reached)
                }
            }
            // With three phases, each slot unlocks once doneDays reaches that phase's day. Example
            // with phases 1, 7, 28: doneDays 10 shows day1 and day7 reached and day28 locked.
            // doneDays above the third day matches none of the inner branches, so the icons keep
            // their previous images.
            3 -> {
                if (IntentUtils.isNull(userInfo!!.doneDays) ||
                    userInfo.doneDays!! < config!!.phaseAwards!![0].day!!  //未到第一阶段
                ) {
                    day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_locked)
                    day7GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day7_locked)
                    day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                } else {
                    if (userInfo.doneDays == config!!.phaseAwards!![2].day) {
                        day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_reached)
                        day7GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day7_reached)
                        day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_reached)
                    } else if (userInfo.doneDays!! >= config!!.phaseAwards!![1].day!! &&
                        userInfo.doneDays!! < config!!.phaseAwards!![2].day!!
                    ) {
                        day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_reached)
                        day7GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day7_reached)
                        day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                    } else if (userInfo.doneDays!! >= config!!.phaseAwards!![0].day!! &&
                        userInfo.doneDays!! < config!!.phaseAwards!![1].day!!
                    ) {
                        day1GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day1_reached)
                        day7GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day7_locked)
                        day28GiftIv.setImageResource(R.mipmap.ic_challenge_gift_day28_locked)
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the task rows from config.tasks, marking each task done from userInfo.taskStatus,
     * and wires each row's button to the matching activity action.
     */
    private fun updateTaskList() {
        // Clearing first keeps repeated updateInfo calls from stacking duplicate rows.
        taskItemsLayout.removeAllViews()
        val config = challengeVo?.config
        val userInfo = challengeVo?.userInfo
        // The map is keyed by task type, not by position in the list.
        val taskStatus: Map<Int, Boolean>? = userInfo?.taskStatus
        // A process value of 1 marks all of today's tasks as done; anything else, including null,
        // shows the not-done header in black.
        if (IntentUtils.isNotNull(challengeVo?.userInfo?.process) &&
            challengeVo?.userInfo?.process?.toInt() == 1
        ) { //显示全部完成
            taskStatusTv.text = "今日已完成"
            ViewUtils.setTextColorRes(
                taskStatusTv,
                R.color.text_done_gray
            )
        } else {
            taskStatusTv.text = "今日未完成"
            taskStatusTv.setTextColor(Color.BLACK)
        }

        val tasks = config?.tasks
        if (IntentUtils.isNotNull(config)
            && !config?.tasks.isNullOrEmpty()
            && !tasks.isNullOrEmpty()
        ) {
            taskContentLayout.setVisibility(View.VISIBLE)
            for (task in tasks) {
                // The status map overrides a task's done flag only when the map is non-empty, and
                // a type missing from the map becomes false. A null or empty map leaves the flag
                // as it came in the config.
                if (taskStatus != null && taskStatus.isNotEmpty()) {
                    task.setDone(taskStatus[task.type] ?: false)
                }
                val taskView = View.inflate(
                    activity.applicationContext,
                    R.layout.item_welcome_challenge_task,
                    null
                )
                val iconIv = taskView.findViewById<View>(R.id.iconIv) as ImageView
                var taskNameTv = taskView.findViewById<View>(R.id.taskNameTv) as TextView
                var taskHintTv = taskView.findViewById<View>(R.id.taskHintTv) as TextView
                // This local shadows the header field of the same name, so inside the loop it
                // always means the row's own button.
                var taskStatusTv = taskView.findViewById<View>(R.id.taskStatusTv) as TextView

                // Clicks on a finished task do nothing. Otherwise the action is chosen by type,
                // and the map is checked again in case it already marks the type done.
                taskStatusTv.setOnClickListener(View.OnClickListener {
                    if (task.isDone()) {
                        return@OnClickListener
                    }
                    // Types 1 and 3 both open the picture picker and type 2 opens the timed-study
                    // screen; any other type has no click action.
                    when (task.type) {
                        1 -> {
                            if (IntentUtils.isNull(taskStatus) ||
                                !(taskStatus?.get(1) ?: false)
                            ) {
                                activity.openPicSelector()
                            } else {
                                activity.showSuccessDialog("完成")
                            }
                        }
                        2 -> {
                            if (IntentUtils.isNull(taskStatus) ||
                                !(taskStatus?.get(2) ?: false)
                            ) {
                                activity.openTimeStudy()
                            } else {
                                activity.showSuccessDialog("完成")
                            }
                        }
                        3 -> {
                            if (IntentUtils.isNull(taskStatus) ||
                                !(taskStatus?.get(3) ?: false)
                            ) {
                                activity.openPicSelector()
                            } else {
                                activity.showSuccessDialog("完成")
                            }
                        }
                    }
                })

                // An empty or null description removes the hint line with GONE so the row
                // collapses.
                if (TextUtils.isEmpty(task.description)) {
                    taskHintTv.visibility = View.GONE
                } else {
                    taskHintTv.text = task.description
                    taskHintTv.visibility = View.VISIBLE
                }
                // The row is attached before its texts are filled; the later setters still update
                // it because they act on the same inflated views.
                taskItemsLayout.addView(taskView)
                taskNameTv.text = task.content
                // Unfinished tasks get an orange rounded "去完成" button; finished ones get the done
                // background and gray "已完成".
                if (!task.isDone()) {
                    taskStatusTv.setBackgroundResource(R.drawable.bg_btn_round_solid)
                    taskStatusTv.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF7822"))
                    ViewUtils.setTextColorRes(
                        taskStatusTv,
                        R.color.text_on_button
                    )
                    taskStatusTv.text = "去完成"
                } else {
                    taskStatusTv.setBackgroundResource(R.drawable.bg_task_done)
                    ViewUtils.setTextColorRes(
                        taskStatusTv,
                        R.color.text_done_gray
                    )
                    taskStatusTv.text = "已完成"
                }
                // Only type 2 has its own icon; type 1 and every other type share the type-1 icon.
                when (task.type) {
                    1 -> {
                        iconIv.setImageResource(R.mipmap.ic_challenge_task_type1)
                    }
                    2 -> {
                        iconIv.setImageResource(R.mipmap.ic_challenge_task_type2)
                    }
                    else -> {
                        iconIv.setImageResource(R.mipmap.ic_challenge_task_type1)
                    }
                }
            }
        } else {
            // Without tasks the whole task panel is hidden, though updateChallengeStatus may show
            // it again via showTaskContent.
            taskContentLayout.setVisibility(View.GONE)
        }
    }


    /**
     * Chooses between the task panel and the result panel from userInfo.status and builds the
     * footer text, the receive-button label and awardCount from the phase awards.
     */
    private fun updateChallengeStatus() {
        val userInfo = challengeVo?.userInfo
        val config = challengeVo?.config

        // The receive button is usable only when the server marks a reward as available; otherwise
        // it stays visible but disabled at 40% opacity.
        receiveGiftTv.setEnabled(userInfo!!.available)
        if (userInfo.available) {
            receiveGiftTv.setAlpha(1f)
        } else {
            receiveGiftTv.setAlpha(0.4f)
        }

        // A status outside 0 to 2 changes nothing below, leaving only the button state just set.
        val Status = userInfo.status  //0,没完成 1,继续 2,完成
        if (Status == 2) {
            if (userInfo.available) {    //已完成  未领取
                showTaskContent()

                continuityChallengeDayNumTv.text = "已经连续挑战" + userInfo.doneDays + "天："
                // Status 2 reads the last phase award, so a finished challenge needs at least one
                // phaseAward.
                awardCount =
                    config!!.phaseAwards!!.last().count ?: 0
                // Example: last phase count 5 puts 5 in both the hint and the button label.
                nextGiftDayTv.text = "已完成挑战可以领取${awardCount}次免费提问机会了！"
                receiveGiftTv.text = activity.getString(R.string.welcome_challenge_receive_gift, awardCount)

            } else {    //已经完成  已经领取
                // Finished and already claimed: the result panel reports the config's totalAward
                // as the accumulated reward.
                showTaskResult()
                taskResultStatusTv.text = "恭喜您成功完成挑战！"
                taskResultHintTv.text = "您已累计获得${(config!!.totalAward)}次免费提问机会，" +
                        " 并被记录进萌新达人堂"
                taskResultFunTv.text = ("去【萌新达人堂】看看")
            }
        } else if (Status == 1) { //进行中       领取按钮
            // In progress: the footer is built either for a fresh start or from the phase table.
            showTaskContent()
            taskResultLayout.visibility = View.GONE
            // A fresh start means doneDays is null or 0 while awardTopDay is present and exactly
            // 0. This branch leaves awardCount untouched.
            if ((IntentUtils.isNull(userInfo.doneDays) || userInfo.doneDays?.toInt() == 0) &&
                IntentUtils.isNotNull(userInfo.awardTopDay) && userInfo.awardTopDay?.toInt() == 0
            ) {    //0天
                continuityChallengeDayNumTv.visibility = View.GONE
                nextGiftDayTv.gravity = Gravity.CENTER_HORIZONTAL
                // A first phase on day 1 means finishing today already earns it, so the text says
                // so instead of counting days.
                if (config!!.phaseAwards!![0].day!!.toInt() == 1) {
                    val count = config.phaseAwards!![0].count ?: 0
                    nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                    receiveGiftTv.text = activity.getString(
                        R.string.welcome_challenge_receive_gift, count
                    )
                } else {
                    val count = config.phaseAwards!![0].count ?: 0
                    // Otherwise the next-gift string is given the first phase's day (equal to the
                    // days left when none are done) and its count.
                    nextGiftDayTv.text = (activity as WelcomeChallengeActivity).getString(R.string.welcome_challenge_next_gift,
                        config.phaseAwards!![0].day, count)
                    receiveGiftTv.text = activity.getString(
                        R.string.welcome_challenge_receive_gift, count
                    )
                }
            } else {
                // Non-zero doneDays shows the streak line left-aligned; zero hides it and centers
                // the hint.
                continuityChallengeDayNumTv.visibility = View.VISIBLE
                nextGiftDayTv.gravity = Gravity.START
                if (IntentUtils.isNotNull(userInfo.doneDays) &&
                    userInfo.doneDays?.toInt() != 0
                ) {
                    continuityChallengeDayNumTv.text =
                        "已经连续挑战" + userInfo.doneDays + "天："
                    continuityChallengeDayNumTv.visibility = View.VISIBLE
                    nextGiftDayTv.gravity = Gravity.START
                } else {//0天
                    continuityChallengeDayNumTv.visibility = View.GONE
                    nextGiftDayTv.gravity = Gravity.CENTER_HORIZONTAL
                }
                // Without phase awards, the hint and button keep their previous text.
                if (!config!!.phaseAwards.isNullOrEmpty()) {
                    val phaseAwards = config.phaseAwards!!
                    // Each branch below raises it only when a reward is pending or being counted
                    // toward.
                    awardCount = 0  //不在领取点
                    when (phaseAwards.size) {
                        // With one phase, text is set only before the reward is claimed
                        // (awardTopDay null or 0); after that, the previous text stays.
                        1 -> {
                            val doneDays = userInfo.doneDays ?: 0
                            val firstDay = phaseAwards[0].day ?: 0
                            if (IntentUtils.isNull(userInfo.awardTopDay) || userInfo.awardTopDay?.toInt() == 0) {
                                if (doneDays == firstDay) {
                                    awardCount = phaseAwards[0].count ?: 0
                                    nextGiftDayTv.text = "已完成挑战可以领取${awardCount}次免费提问机会了！"
                                } else {
                                    val count = phaseAwards[0].count ?: 0
                                    // The "finish today" wording needs exactly one day left and
                                    // today not yet done (process other than 1).
                                    if (doneDays == firstDay - 1 && userInfo.process != 1) {
                                        nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                    } else {
                                        // Example: first day 7 and doneDays 3 shows 4 days left.
                                        nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, firstDay - doneDays, count)
                                    }
                                }
                            }
                        }
                        // With two phases, the branches split on whether the first reward has been
                        // claimed (awardTopDay non-zero) and where doneDays falls relative to both
                        // phase days.
                        2 -> {
                            val doneDays = userInfo.doneDays ?: 0
                            val secondDay = phaseAwards[1].day ?: 0
                            val firstDay = phaseAwards[0].day ?: 0
                            // First reward already claimed and the second not yet: count down to
                            // the second phase and offer its count.
                            if (!IntentUtils.isNull(userInfo.awardTopDay) && userInfo.awardTopDay?.toInt() != 0) {
                                val topDay = userInfo.awardTopDay ?: 0
                                if (topDay < secondDay) {
                                    val count = phaseAwards[1].count ?: 0
                                    if (doneDays == secondDay - 1 && userInfo.process != 1) {
                                        nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                    } else {
                                        nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, secondDay - doneDays, count)
                                    }
                                    awardCount = count
                                }
                            } else if (doneDays == secondDay) {
                                // Reaching the second day without any claim makes the second
                                // reward claimable.
                                awardCount = phaseAwards[1].count ?: 0
                                nextGiftDayTv.text = "已完成挑战可以领取${awardCount}次免费提问机会了！"
                            } else if (firstDay > doneDays || secondDay <= doneDays) {
                                // Before the first phase, or past the second one, the text counts
                                // toward the first phase.
                                val count = phaseAwards[0].count ?: 0
                                if (doneDays == firstDay - 1 && userInfo.process != 1) {
                                    nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                } else {
                                    nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, firstDay - doneDays, count)
                                }
                            } else {
                                // Between the phases with nothing claimed, the text counts toward
                                // the second phase while awardCount stays at the first phase's
                                // unclaimed count. Example with phases 3 and 14 and doneDays 5: 9
                                // days left, awardCount is the first count.
                                val count = phaseAwards[1].count ?: 0
                                if (doneDays == secondDay - 1 && userInfo.process != 1) {
                                    nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                } else {
                                    nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, secondDay - doneDays, count)
                                }
                                awardCount = phaseAwards[0].count ?: 0
                            }
                        }
                        // With three phases, the same pattern extends: claimed progress comes from
                        // awardTopDay, and current progress from doneDays against the three days.
                        3 -> {
                            val doneDays = userInfo.doneDays ?: 0
                            val thirdDay = phaseAwards[2].day ?: 0
                            val firstDay = phaseAwards[0].day ?: 0
                            val secondDay = phaseAwards[1].day ?: 0
                            // At least one reward claimed. Only a topDay equal to the first or
                            // second phase day is handled; any other value leaves the text as it
                            // was.
                            if (!IntentUtils.isNull(userInfo.awardTopDay) && userInfo.awardTopDay?.toInt() != 0) {
                                val topDay = userInfo.awardTopDay ?: 0
                                // Only the first reward claimed: before the second day, count
                                // toward it and offer its count.
                                if (topDay == firstDay) {
                                    if (doneDays < secondDay) {
                                        awardCount = phaseAwards[1].count ?: 0
                                        if (doneDays == secondDay - 1 && userInfo.process != 1) {
                                            nextGiftDayTv.text = "完成今日挑战可领取${awardCount}次免费提问机会哦!"
                                        } else {
                                            nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, secondDay - doneDays, awardCount)
                                        }
                                    } else if (secondDay > doneDays || thirdDay <= doneDays) {
                                        // With doneDays already at or past the second day, this
                                        // condition holds only once doneDays reaches the third
                                        // day, making the third reward claimable.
                                        awardCount = phaseAwards[2].count ?: 0
                                        nextGiftDayTv.text = "已完成挑战可以领取${awardCount}次免费提问机会了！"
                                    } else {
                                        // Between the second and third days, count toward the
                                        // third while awardCount stays at the second phase's
                                        // unclaimed count.
                                        val count = phaseAwards[2].count ?: 0
                                        if (doneDays == thirdDay - 1 && userInfo.process != 1) {
                                            nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                        } else {
                                            nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, thirdDay - doneDays, count)
                                        }
                                        awardCount = phaseAwards[1].count ?: 0
                                    }
                                } else if (topDay == secondDay) {
                                    // Second reward claimed: count toward the third and offer its
                                    // count.
                                    awardCount = phaseAwards[2].count ?: 0
                                    if (doneDays == thirdDay - 1 && userInfo.process != 1) {
                                        nextGiftDayTv.text = "完成今日挑战可领取${awardCount}次免费提问机会哦!"
                                    } else {
                                        nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, thirdDay - doneDays, awardCount)
                                    }
                                }
                            } else if (doneDays == thirdDay) {
                                // Nothing claimed and doneDays exactly on the third day: the final
                                // reward is claimable.
                                awardCount = phaseAwards[2].count ?: 0
                                nextGiftDayTv.text = "已完成挑战可以领取${awardCount}次免费提问机会了！"
                            } else if (secondDay > doneDays || thirdDay <= doneDays) {
                                if (firstDay > doneDays || secondDay <= doneDays) {
                                    // Nothing claimed and before the first day, or outside the
                                    // second-to-third range: count toward the first phase.
                                    val count = phaseAwards[0].count ?: 0
                                    if (doneDays == firstDay - 1 && userInfo.process != 1) {
                                        nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                    } else {
                                        nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, firstDay - doneDays, count)
                                    }
                                } else {
                                    // Nothing claimed and between the first and second days: count
                                    // toward the second, with the first reward's count pending.
                                    val count = phaseAwards[1].count ?: 0
                                    if (doneDays == secondDay - 1 && userInfo.process != 1) {
                                        nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                    } else {
                                        nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, secondDay - doneDays, count)
                                    }
                                    awardCount = phaseAwards[0].count ?: 0
                                }
                            } else {
                                // Nothing claimed and between the second and third days: count
                                // toward the third, with awardCount at the second phase's count.
                                // Example with phases 1, 7, 28 and doneDays 10: 18 days left.
                                val count = phaseAwards[2].count ?: 0
                                if (doneDays == thirdDay - 1 && userInfo.process != 1) {
                                    nextGiftDayTv.text = "完成今日挑战可领取${count}次免费提问机会哦!"
                                } else {
                                    nextGiftDayTv.text = activity.getString(R.string.welcome_challenge_next_gift, thirdDay - doneDays, count)
                                }
                                awardCount = phaseAwards[1].count ?: 0
                            }
                        }
                    }
                    // The button label always reflects the awardCount chosen above, including 0
                    // when no phase is pending.
                    receiveGiftTv.text = ((activity.getString(R.string.welcome_challenge_receive_gift, awardCount)))
                }
            }
        } else if (Status == 0) {   //挑战中失败了
            // Failed challenge: the result panel shows the best streak and a restart prompt.
            showTaskResult()
            taskResultStatusTv.text = "未完成挑战！"
            taskResultHintTv.text = "当前最高纪录：${userInfo?.historyDays}天，重新挑战吧~"
            taskResultFunTv.text = ("重新挑战")
        }
    }

    /**
     * Result mode hides the whole task footer and the task list and shows the result panel. This
     * method and showTaskContent are the only switches between the two modes here.
     */
    private fun showTaskResult() {
        continuityChallengeDayNumTv.visibility = View.GONE
        nextGiftDayTv.visibility = View.GONE
        receiveGiftTv.visibility = View.GONE
        taskResultLayout.visibility = View.VISIBLE
        taskContentLayout.setVisibility(View.GONE)
        taskResultLayout.setBackgroundResource(R.drawable.bg_challenge_task_result)
    }

    /**
     * Content mode reverses showTaskResult. The result panel's background is also reset even
     * though it is hidden.
     */
    private fun showTaskContent() {
        continuityChallengeDayNumTv.visibility = View.VISIBLE
        nextGiftDayTv.visibility = View.VISIBLE
        receiveGiftTv.visibility = View.VISIBLE
        taskResultLayout.visibility = View.GONE
        taskContentLayout.setVisibility(View.VISIBLE)
        taskResultLayout.setBackgroundResource(R.drawable.bg_challenge_task_content)
    }

    /**
     * The dialog must be shown before updateInfo, because that call recomputes awardCount from the
     * new user state. Requires an earlier updateInfo, since challengeVo is dereferenced with !!.
     */
    fun onCardReceived(user: ChallengeUser) {
        activity.showSuccessDialog("获得" + awardCount + "张提问卡")

        challengeVo!!.setUserInfo(user)
        updateInfo(challengeVo!!)
    }

    /**
     * Replaces the user part of the stored data and redraws everything. Like onCardReceived, it
     * throws if updateInfo has never been called.
     */
    fun updateUserInfo(user: ChallengeUser) {
        challengeVo!!.setUserInfo(user)
        updateInfo(challengeVo!!)
    }

    /**
     * Falls back to 1, the in-progress status, when no data or user is loaded yet.
     */
    fun getStatus(): Int {
        return challengeVo?.userInfo?.status ?: 1
    }

    /**
     * Falls back to 1, matching the fallback used for the title.
     */
    fun getFinish(): Int {
        return challengeVo?.config?.finish ?: 1
    }
}
