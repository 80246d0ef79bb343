/*
 * Runs the home study screen, which puts a bottom sheet of ask entrances over a tab bar. Tabs
 * below starTabIndex restyle the camera entrance for one ask mode, and the star tab moves the view
 * pager to page 1. onViewCreated wires the sheet callback, the tab listener and the click
 * handlers, picks the first mode from the login and preference flags, and registers two bus
 * listeners that onDestroyView removes. A main-thread handler posts the tab guide 2000 ms after
 * refreshFirstAskState runs while the study-guide preference is set. Pausing, hiding the tab or
 * starting an activity cancels that post, and isGuideShowing blocks new activities while a guide
 * is up.
 */
package com.zero.xbzx.module.home.presenter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.ScrollableCommonTabLayout as CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.guideview.CameraGuideComponent
import com.zero.xbzx.common.guideview.GuideBuilder
import com.zero.xbzx.common.guideview.TabGuideComponent
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.presenter2.StudyFragmentPresenter
import com.zero.xbzx.module.home.view.StudyFragmentView
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.widget.HackyViewPager
import com.zero.xbzx.widget.RippleView

/**
 * 首页-学习
 */
class StudyFragment : AppBaseFragment<StudyFragmentView, StudyFragmentPresenter>(),
    View.OnClickListener {

    /**
     * guide
     */
    private val studyView: StudyFragmentView? get() = viewDelegate
    /**
     * The what value of the delayed message that opens the tab guide. Nothing in this class
     * reassigns it, so it stays 0, and every post, removal and handler check uses that value.
     */
    var guideMessageId = 0
        private set
    /**
     * Only drops a pending post. A guide already on screen stays up.
     */
    fun cancelGuideMessage() {
        handler.removeMessages(guideMessageId)
    }

    /** The main shell keeps its bottom tabs while a guide is up, and leaves this tab through onTabLeave. */
    fun isTabLocked(): Boolean = isGuideShowing

    /**
     * Leaving the tab cancels only the scheduled tab guide. It does not dismiss one that is
     * showing.
     */
    fun onTabLeave() = cancelGuideMessage()

    /** The ask sheet's tab type, 1..4 (NewStudyFragment.tabIndex). */
    fun getPageType(): Int = studyView?.newStudyFragment?.tabIndex ?: 1

    /** Back to the first ask tab. */
    fun resetPage() {
        // Uses requireView, so it throws if called before the view exists or after onDestroyView.
        // The old tab's highlight is cleared using currentTab before currentTab is overwritten,
        // otherwise two tabs would stay selected.
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 0
        studyView?.tabViews?.get(currentTab)?.isSelected = false
        studyView?.tabViews?.get(0)?.isSelected = true
        currentTab = 0
        // Restyles the entrance for mode 0 and sets the child's tabIndex to 1. It does not change
        // the view pager page.
        applyStudyMode(0)
    }

    /**
     * tab
     */
    var starTabIndex: Int = 3
    /**
     * The last tab the listener accepted. It is used to clear that tab's highlight on the next
     * change, and to put the tab bar back when login is refused on the star tab.
     */
    private var currentTab = 0

    /**
     * Called on every collapse with canAutoExpand. The value is false after a tab switch below
     * starTabIndex and stays false until the user drags the sheet, which sets it to true again.
     */
    var sheetStateListener: ((isAutoScroll: Boolean) -> Unit)? = null

    /**
     * sheet
     */
    private var sheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Does nothing until onViewCreated has read the behavior from the sheet's layout params.
     */
    fun collapseSheet() {
        if (sheetBehavior != null) {
            sheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Reports collapsed when no behavior is attached yet, so callers cannot tell that case apart
     * from a real collapse.
     */
    val sheetState: Int
        get() = sheetBehavior?.state ?: BottomSheetBehavior.STATE_COLLAPSED

    /**
     * Has no effect before onViewCreated, because sheetBehavior is still null.
     */
    fun expandSheet() {
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns 0 when the view or the pager is missing. Page 1 is the page the star tab selects.
     */
    val currentItem: Int
        get() {
            val viewPager = view?.findViewById<ViewPager>(
                R.id.viewPager
            )
            return viewPager?.currentItem
                ?: 0
        }

    var isOnboardingPending = false
    /**
     * Set to true by showTabGuide and back to false only when the camera guide is dismissed. While
     * it is true, both startActivity overrides drop their intents, refreshFirstAskState schedules
     * no guide, and isTabLocked reports true.
     */
    var isGuideShowing = false

    override fun createPresenter(): StudyFragmentPresenter {
        return StudyFragmentPresenter()
    }

    override fun getViewClass(): Class<StudyFragmentView> {
        return StudyFragmentView::class.java
    }

    /**
     * The entrance code, 0..3, goes both to the picker as question_entrance and to trackEntrance.
     * With permissions granted, the picker starts before tracking. On the callback path, tracking
     * runs first. The launch goes through the overridden startActivity, so it is dropped while a
     * guide is showing.
     */
    fun openQuestionPicker(entrance: Int) {
        val app = App.instance()
        val perms = arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // All three permissions are checked at once. Missing any one of them leads to the request
        // path.
        if (PermissionUtils.hasPermissions(
                app.context,
                *perms
            )
        ) {
            val intent = Intent(context, SelectPicActivity::class.java)
            IntentUtils.putExtras(
                intent,
                "enterType" to 0,
                "question_entrance" to entrance
            )
            startActivity(intent)
            trackEntrance(entrance)
        } else if (activity is NewStudentMainActivity) {
            val msg = "获取相册需要申请开通系统拍照权限，是否申请开通？"
            (activity as NewStudentMainActivity).requestPermission(msg, perms, object : PermissionCallback {
                override fun onGetPermission() {
                    trackEntrance(entrance)
                    val intent = Intent(context, SelectPicActivity::class.java)
                    IntentUtils.putExtras(
                        intent,
                        "enterType" to 0,
                        "question_entrance" to entrance
                    )
                    startActivity(intent)
                }

                // A denial only shows a toast, and the picker is not opened.
                override fun onPermissionDenied() {
                    studyView?.showToast("拒绝了获取拍照权限")
                }
            })
        }
    }

    /**
     * The constructor without a Looper binds the handler to the creating thread's looper. The
     * callback returns false, so Handler.handleMessage also runs, and only a message whose what
     * equals guideMessageId opens the tab guide.
     */
    private val handler: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (message.what == guideMessageId) {
                showTabGuide()
            }
            return false
        }
    })

    /**
     * The guide is not cancelable and dismisses neither on its own nor on an outside touch. If the
     * sheet is not already expanded, the method asks it to expand and shows the guide 500 ms later
     * on the app's main handler. If there is no behavior, only the delayed show happens.
     */
    fun showCameraGuide() {
        val builder = GuideBuilder()
        builder.setTipLayoutId(R.id.guide_tip_camera)
        builder.setAlpha(150)
        builder.setTargetView(requireView().findViewById(R.id.cameraGuide))
        builder.setHighTargetPadding(DensityUtils.dp2px(10f))
        builder.setEnterAnimationId(android.R.anim.fade_in)
        builder.setExitAnimationId(android.R.anim.fade_out)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchDismiss(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.GuideVisibilityListener {
            override fun onShown() {}
            // Dismissal ends the guide flow. It clears isGuideShowing and the study-guide
            // preference, so refreshFirstAskState stops scheduling the tab guide, and it calls
            // exitStudyMode for a logged-in user.
            override fun onDismiss() {
                isGuideShowing = false
                CommonPrefs.setStudyGuide(false)
                if (UserPrefs.isLogin()) {
                    presenter.exitStudyMode()
                }
            }
        })
        builder.addComponent(CameraGuideComponent())
        val guide = builder.createGuide()
        guide.setCancelable(false)

        val sheet = sheetBehavior
        if (sheet != null && sheet.state == BottomSheetBehavior.STATE_EXPANDED) {
            guide.show(activity)
        } else {
            sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            App.instance().mainHandler().postDelayed({ guide.show(activity) }, 500)
        }
    }

    /**
     * Normally opened by the handler message. Dismissing it asks the child study fragment to show
     * its group guide. isGuideShowing is set after show, and this guide's dismissal does not clear
     * it.
     */
    fun showTabGuide() {
        val builder = GuideBuilder()
        builder.setTipLayoutId(R.id.guide_tip_tab)
        builder.setAlpha(150)
        builder.setTargetView(requireView().findViewById(R.id.tabGuide))
        builder.setHighTargetPadding(DensityUtils.dp2px(10f))
        builder.setHighTargetShape(3)
        builder.setEnterAnimationId(android.R.anim.fade_in)
        builder.setExitAnimationId(android.R.anim.fade_out)
        builder.setAutoDismiss(false)
        builder.setOutsideTouchDismiss(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.GuideVisibilityListener {
            override fun onShown() {}
            override fun onDismiss() {
                studyView?.newStudyFragment?.showGroupGuide()
            }
        })
        builder.addComponent(TabGuideComponent())
        val guide = builder.createGuide()
        guide.setCancelable(false)
        guide.show(activity)
        isGuideShowing = true
    }

    fun refreshStudy() {
        presenter.signInWithGo()
    }

    /**
     * Called from the sheet callback on expand and collapse. It picks an event name from the
     * current tab and the sheet state. For example, tab 1 expanded logs studyTutorAskEntranceOpen.
     * Tabs other than 0..2, and states other than expanded or collapsed, log nothing.
     */
    fun trackSheetState() {
        val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
        val tab = tabLayout?.currentTab

        if (tab != null && tab == 0) {
            val state = sheetBehavior?.state
            if (state != null && state == BottomSheetBehavior.STATE_EXPANDED) {
                EventTracker.track("studyLearnAskEntranceOpen")
            } else if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                EventTracker.track("studyLearnBottomCollapsed")
            }
        } else if (tab != null && tab == 1) {
            val state = sheetBehavior?.state
            if (state != null && state == BottomSheetBehavior.STATE_EXPANDED) {
                EventTracker.track("studyTutorAskEntranceOpen")
            } else if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                EventTracker.track("studyTutorAskEntranceClose")
            }
        } else if (tab != null && tab == 2) {
            val state = sheetBehavior?.state
            if (state != null && state == BottomSheetBehavior.STATE_EXPANDED) {
                EventTracker.track("studyStarAskEntranceOpen")
            } else if (state != null && state == BottomSheetBehavior.STATE_COLLAPSED) {
                EventTracker.track("studyStarAskEntranceClose")
            }
        }
    }

    /**
     * Maps entrance codes 0..3 to event names, and any other value logs nothing. Code 2 comes from
     * both the work-correction button and tab 2 of the camera entrance.
     */
    private fun trackEntrance(entrance: Int) {
        when (entrance) {
            0 -> EventTracker.track("askStudyWorkExplainInto")
            1 -> EventTracker.track("askStudyTutorCoachInto")
            2 -> EventTracker.track("askStudyWorkCorrectInto")
            3 -> EventTracker.track("askStudyStarInto")
        }
    }

    /**
     * refreshFirstAskState acts on this flag only when it is non-null and true. Nothing in this
     * class assigns it.
     */
    private var hasAskFlag: Boolean? = null
    /**
     * Hides the tip and cancels the pulse animation that startFirstAskAnimation runs.
     */
    private fun hideFirstAskTip() {
        if (requireView().findViewById<TextView>(R.id.firstAskContentTv) != null && tipAnimator != null) {
            val tv = requireView().findViewById<TextView>(R.id.firstAskContentTv)
            tv.visibility = View.GONE
            tipAnimator.cancel()
        }
    }

    /**
     * A single set shared by every start call and cancelled by hideFirstAskTip.
     */
    private var tipAnimator = AnimatorSet()
    /**
     * Shows the tip and pulses it on both axes, 1.0 to 1.08 and back, over 1500 ms. The pulse
     * repeats without end until hideFirstAskTip cancels the set.
     */
    fun startFirstAskAnimation() {
        val tv = requireView().findViewById<TextView>(R.id.firstAskContentTv)
        tv.visibility = View.VISIBLE
        val scaleDownY = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.firstAskContentTv),
            "scaleY",
            1.0f,
            1.08f,
            1.0f
        )
        scaleDownY.repeatCount = ValueAnimator.INFINITE
        val scaleDownX = ObjectAnimator.ofFloat(
            requireView().findViewById<TextView>(R.id.firstAskContentTv),
            "scaleX",
            1.0f,
            1.08f,
            1.0f
        )
        scaleDownX.repeatCount = ValueAnimator.INFINITE
        tipAnimator.play(scaleDownY).with(scaleDownX)
        tipAnimator.duration = 1500
        tipAnimator.start()
    }

    /**
     * The last value passed to setUserVisibleHint. onResume refreshes the screen only while it is
     * true.
     */
    private var userVisible = false
    /**
     * This has two parts. When hasAskFlag is true, a visible tip is hidden once the ask state is
     * saved. A hidden tip starts only on tab 0, with no saved ask state, the first-ask dialog
     * already shown, and the delegate not active.
     */
    fun refreshFirstAskState() {
        if (IntentUtils.isNotNull(hasAskFlag)) {
            if (hasAskFlag!!) {
                val tv = requireView().findViewById<TextView>(R.id.firstAskContentTv)
                if (tv.visibility == View.VISIBLE) {
                    if (StudentPrefs.isSaveAskState()) {
                        hideFirstAskTip()
                    }
                } else {
                    val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
                    val tab = tabLayout?.currentTab
                    if (tab != null && tab == 0) {
                        if (!StudentPrefs.isSaveAskState()) {
                            if (StudentPrefs.isShowedAskFirstDialog() && studyView?.isActive != true) {
                                startFirstAskAnimation()
                            }
                        }
                    }
                }
            }
        }

        // Removing the earlier post before sending a new one keeps at most one pending tab guide.
        // Each call restarts the 2000 ms wait.
        if (CommonPrefs.isStudyGuide() && !isGuideShowing) {
            handler.removeMessages(guideMessageId)
            handler.sendEmptyMessageDelayed(guideMessageId, 2000)
        }
    }

    /**
     * Kept as one instance so the tab listener can post it 100 ms after collapsing, which reopens
     * the sheet after a mode switch.
     */
    private val expandRunnable = Runnable {
        expandSheet()
    }

    /**
     * Holds the TimingAlarm time of the first visibility since notices were last reloaded, and 0
     * means unset. For example, if it was set at T and the tab is shown again at T+150000, the gap
     * is at least 120000, so notices reload and the stamp restarts at the current time.
     */
    private var lastVisibleTime = 0L
    /**
     * False between a tab switch below starTabIndex and the next drag. The collapse callback
     * passes it on, and the hint-pop refresh runs only while it is true.
     */
    private var canAutoExpand = true

    @SuppressLint("SetTextI18n")
    private fun applyStudyMode(tabType: Int, isGuideTab: Boolean = false) {
        when (tabType) {
            0 -> {
                // With isGuideTab true, mode 0 leaves the first-ask tip exactly as it is.
                // Otherwise the tip pulses only for a logged-in user with no saved ask state and
                // the first-ask dialog already shown, and it is hidden in every other case.
                if (!isGuideTab) {
                    if (!StudentPrefs.isSaveAskState() && UserPrefs.isLogin() && StudentPrefs.isShowedAskFirstDialog()) {
                        startFirstAskAnimation()
                    } else {
                        hideFirstAskTip()
                    }
                }

                requireView().findViewById<ConstraintLayout>(R.id.starActivityLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.intellectSearchIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchHintTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.explainWorkTv).text = "作业讲解"
                requireView().findViewById<TextView>(R.id.explainWorkHintTv).text = "一对一互动讲解"
                requireView()
                    .findViewById<ImageView>(R.id.cameraIv)
                    .setImageResource(R.mipmap.ic_study_camera_explain)
                requireView()
                    .findViewById<RippleView>(R.id.rv_anim)
                    .setBgColor(Color.parseColor("#f5FB8875"))
                requireView().findViewById<ImageView>(R.id.workCorrectionIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionHintTv).visibility = View.GONE
                studyView?.newStudyFragment?.tabIndex = 1
            }
            1 -> {
                hideFirstAskTip()
                requireView().findViewById<ConstraintLayout>(R.id.starActivityLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.intellectSearchIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchHintTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.explainWorkTv).text = "视频通话"
                requireView().findViewById<TextView>(R.id.explainWorkHintTv).text = "一对一视频通话辅导"
                requireView()
                    .findViewById<ImageView>(R.id.cameraIv)
                    .setImageResource(R.mipmap.ic_study_camera_video)
                requireView().findViewById<RippleView>(R.id.rv_anim)
                    .setBgColor(Color.parseColor("#f5FFE1A9"))
                requireView().findViewById<ImageView>(R.id.workCorrectionIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionHintTv).visibility = View.GONE
                studyView?.newStudyFragment?.tabIndex = 2
            }
            2 -> {
                hideFirstAskTip()
                requireView().findViewById<ConstraintLayout>(R.id.starActivityLayout).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.intellectSearchIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchHintTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.explainWorkTv).text = "作业助批"
                requireView().findViewById<TextView>(R.id.explainWorkHintTv).text = "一对一作业批阅"
                requireView()
                    .findViewById<ImageView>(R.id.cameraIv)
                    .setImageResource(R.mipmap.ic_study_camera_correct)
                requireView().findViewById<RippleView>(R.id.rv_anim).setBgColor(
                    Color.parseColor("#f585DBC4")
                )
                requireView().findViewById<ImageView>(R.id.workCorrectionIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionHintTv).visibility = View.GONE
                studyView?.newStudyFragment?.tabIndex = 3
            }
            3 -> {
                hideFirstAskTip()
                studyView?.startMarquee()
                requireView().findViewById<ImageView>(R.id.intellectSearchIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.intellectSearchHintTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.explainWorkTv).text = "作业辅导"
                requireView().findViewById<TextView>(R.id.explainWorkHintTv).text = "一对一互动讲解"
                requireView()
                    .findViewById<ImageView>(R.id.cameraIv)
                    .setImageResource(R.mipmap.ic_study_camera_tutor)
                requireView().findViewById<RippleView>(R.id.rv_anim).setBgColor(
                    Color.parseColor("#f5FF9622")
                )
                requireView().findViewById<ImageView>(R.id.workCorrectionIv).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionTv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.workCorrectionHintTv).visibility = View.GONE
                studyView?.newStudyFragment?.tabIndex = 4
            }
        }
    }

    /**
     * Fast repeat clicks and a failed ensureLogin stop every click before dispatch. The clicked
     * view is compared by identity with a fresh lookup of each target.
     */
    override fun onClick(view: View) {
        if (ClickUtils.isFastClick()) return
        if (!UserPrefs.ensureLogin()) return
        if (view === requireView().findViewById<View>(R.id.workCorrectionIv)) {
            openQuestionPicker(2)
        } else if (view === requireView().findViewById<View>(R.id.cameraIv)) {
            val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
            // On the camera button, the current tab 0..3 becomes the same entrance code. Any other
            // tab index opens nothing.
            when (tabLayout?.currentTab) {
                0 -> openQuestionPicker(0)
                1 -> openQuestionPicker(1)
                2 -> {
                    openQuestionPicker(2)
                }
                3 -> openQuestionPicker(3)
            }
        } else if (view === requireView().findViewById<View>(R.id.collarAskTv)) {
            // When today's sign-in is recorded, this opens the sign-in screen. Otherwise it asks
            // the presenter to load sign info with false.
            if (studyView?.isSigned == true) {
                val intent = Intent(context, SignInActivity::class.java)
                IntentUtils.putExtras(intent)
                startActivity(intent)
            } else {
                presenter.loadSignInfo(false)
            }
        } else if (view === requireView().findViewById<View>(R.id.closeStarIv)) {
            requireView().findViewById<ConstraintLayout>(R.id.starActivityLayout).visibility =
                View.GONE
            // Counts star-drawer closes and records the time of the latest one. For example, a
            // stored count of 2 becomes 3.
            CommonConfigStore.putInt(
                "drawer_start_close",
                CommonConfigStore.getInt("drawer_start_close", 0) + 1
            )
            CommonConfigStore.putLong(
                "drawer_start_close_time",
                TimingAlarm.elapsedTime
            )
        } else if (view === requireView().findViewById<View>(R.id.starCardContentBg)) {
            if (!UserPrefs.ensureLogin()) return
            val cfg = CommonPrefs.getStarConfig()
            // Uses the star config's pay URL when the config is present and the URL is not blank.
            // Otherwise it opens a fixed fallback page.
            if (IntentUtils.isNotNull(cfg) && !cfg.starPayUrl.isNullOrBlank()) {
                val intent = Intent(context, WebActivity::class.java)
                IntentUtils.putExtras(
                    intent,
                    "intent_key_for_web_view" to cfg.starPayUrl
                )
                startActivity(intent)
            } else {
                val intent = Intent(context, WebActivity::class.java)
                IntentUtils.putExtras(
                    intent,
                    "intent_key_for_web_view" to "http://apigateway.example/h5/star/pay.html"
                )
                startActivity(intent)
            }
        } else if (view === requireView().findViewById<View>(R.id.tabArrIv)) {
            val tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
            // The arrow button scrolls the tab strip to its last tab.
            tabLayout?.scrollToEnd()
        }
    }

    private val questionCancelListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            // A question-cancel event on the bus puts the presenter back into study mode.
            presenter.enterStudyMode()
        }

        override fun eventTag(): String {
            return "student_question_cancel"
        }
    }

    private val buyStarSuccessListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            // A successful star card purchase hides the star activity through the view delegate.
            studyView?.hideStarActivity(true)
        }

        override fun eventTag(): String {
            return "event_buy_star_card_suc"
        }
    }

    override fun onDestroyView() {
        EventBus.getInstance().unregister(questionCancelListener)
        EventBus.getInstance().unregister(buyStarSuccessListener)
        // Removing all handler messages here means a pending tab guide cannot call requireView
        // after the view is gone. Posts on the app's main handler are not affected.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // A guide scheduled before the pause is dropped. onResume schedules a new one only while
        // userVisible is true.
        handler.removeMessages(guideMessageId)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only after the view exists and while the tab is visible.
        if (isViewCreated && userVisible) {
            refreshFirstAskState()
            studyView?.updateCollarAskText()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView runs first, so the delegate's views exist before anything below looks them up.
        studyView?.initView()

        val coordinatorLayoutParams = (requireView().findViewById<NestedScrollView>(
            R.id.bottom_sheet
        ).layoutParams) as CoordinatorLayout.LayoutParams

        // The cast throws if the bottom_sheet child does not carry a BottomSheetBehavior.
        val behavior = coordinatorLayoutParams.behavior as BottomSheetBehavior<*>
        sheetBehavior = behavior

        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        trackSheetState()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        trackSheetState()
                        // The listener hears whether this collapse came from a drag, which gives
                        // true, or from a tab switch, which gives false.
                        sheetStateListener?.invoke(canAutoExpand)
                        // Returns early if the tab layout cannot be found.
                        if (!IntentUtils.isNotNull(requireView().findViewById<CommonTabLayout>(R.id.tabLayout))) {
                            return
                        }
                        // The host refresh runs once. It needs the current tab to be before the
                        // last tab, the host to be NewStudentMainActivity, the hint-pop preference
                        // to be set and canAutoExpand to be true. The preference is then cleared.
                        // For example, with 5 tabs the last tab is index 4, so a collapse on tab 4
                        // skips it.
                        if (requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
                                .currentTab < requireView().findViewById<CommonTabLayout>(
                                R.id.tabLayout
                            ).tabCount - 1
                            && activity is NewStudentMainActivity
                            && CommonPrefs.isStudyHintPop() && canAutoExpand
                        ) {
                            (activity as NewStudentMainActivity).refreshViewDelegate()
                            CommonPrefs.setStudyHintPop(false)
                        }
                    }
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        // Any drag marks the next collapse as user-driven.
                        canAutoExpand = true
                    }
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
            ?.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // For a mode tab, this shows pager page 0, collapses the sheet with
                    // canAutoExpand false, reopens it 100 ms later and restyles the entrance. With
                    // starTabIndex 3, tab 1 ends with the child's tabIndex set to 2.
                    if (position < starTabIndex) {
                        requireView().findViewById<HackyViewPager>(R.id.viewPager).currentItem = 0
                        canAutoExpand = false
                        collapseSheet()
                        App.instance().mainHandler().postDelayed(expandRunnable, 100)

                        applyStudyMode(position)
                    } else if (position == starTabIndex) {
                        val loginStatus = UserPrefs.ensureLogin()
                        if (loginStatus) {
                            requireView().findViewById<HackyViewPager>(R.id.viewPager)
                                .currentItem = 1
                            collapseSheet()
                        } else {
                            requireView().findViewById<CommonTabLayout>(R.id.tabLayout)
                                ?.currentTab = currentTab
                            return
                        }
                    }

                    // The old highlight is cleared by the previous index before currentTab takes
                    // the new position.
                    studyView?.tabViews?.get(currentTab)?.isSelected = false
                    studyView?.tabViews?.get(position)?.isSelected = true
                    currentTab = position
                }

                override fun onTabReselect(position: Int) {}
            })

        // The sheet opens 500 ms after the view is created, on the app's main handler.
        App.instance().mainHandler().postDelayed({ expandSheet() }, 500)

        // All six views share this fragment's onClick, which tells them apart by identity.
        IntentUtils.setClickListeners(
            this,
            requireView().findViewById(R.id.cameraIv),
            requireView().findViewById(R.id.workCorrectionIv),
            requireView().findViewById(R.id.collarAskTv),
            requireView().findViewById(R.id.closeStarIv),
            requireView().findViewById(R.id.starCardContentBg),
            requireView().findViewById(R.id.tabArrIv)
        )

        // setUserVisibleHint reloads these notices again after two minutes or more between
        // visibility stamps.
        presenter.loadQuestionNotices()

        // A logged-out user only gets mode 0. A logged-in user who has never seen the first-ask
        // dialog and has no saved ask state enters or exits study mode by the study-guide
        // preference, and gets mode 0 with the tip left as is. Every other logged-in case enters
        // study mode with mode 0 and sets up the sign-in text.
        if (UserPrefs.isLogin()) {
            if (!StudentPrefs.isSaveAskState()) {
                if (!StudentPrefs.isShowedAskFirstDialog()) {
                    if (!CommonPrefs.isStudyGuide()) {
                        presenter.exitStudyMode()
                    } else {
                        presenter.enterStudyMode()
                    }
                    applyStudyMode(0, true)
                } else {
                    presenter.enterStudyMode()
                    applyStudyMode(0)
                    // If the sign-in dialog was shown on the same day as the current TimingAlarm
                    // time, the signed state comes from the sign-in time, with no request.
                    // Otherwise sign info is loaded, unless the study guide is still pending.
                    if (DateUtils.isSameDay(
                            TimingAlarm.elapsedTime,
                            StudentPrefs.getShowSignInDialogTime()
                        )
                    ) {
                        viewDelegate?.isSigned = DateUtils.isSameDay(
                            StudentPrefs.getSignInTime(),
                            TimingAlarm.elapsedTime
                        )
                        viewDelegate?.updateCollarAskText()
                    } else {
                        if (!CommonPrefs.isStudyGuide())
                            presenter.loadSignInfo()
                    }
                }
            } else {
                presenter.enterStudyMode()
                applyStudyMode(0)
                if (DateUtils.isSameDay(
                        TimingAlarm.elapsedTime,
                        StudentPrefs.getShowSignInDialogTime()
                    )
                ) {
                    viewDelegate?.isSigned = DateUtils.isSameDay(
                        StudentPrefs.getSignInTime(),
                        TimingAlarm.elapsedTime
                    )
                    viewDelegate?.updateCollarAskText()
                } else {
                    if (!CommonPrefs.isStudyGuide())
                        presenter.loadSignInfo()
                }
            }
        } else {
            applyStudyMode(0)
        }
        // Registered after setup and removed in onDestroyView, so each created view holds one
        // registration of each listener.
        EventBus.getInstance().register(questionCancelListener)
        EventBus.getInstance().register(buyStarSuccessListener)
    }

    /**
     * When shown, the liked-teacher child is visible only while the pager is on page 1, and the
     * notice throttle and first-ask refresh run. When hidden, the child is marked invisible and a
     * pending tab guide is cancelled.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            // This lookup uses requireView, so it needs the view to exist by the time the hint
            // turns visible.
            studyView?.myLikeTeacherFragment?.userVisible = (
                requireView().findViewById<HackyViewPager>(R.id.viewPager).currentItem == 1
            )

            studyView?.myLikeTeacherFragment?.refreshIfNeeded()
            // A stamp of 0 means no reload check is made. The reload path resets it to 0 so that
            // the next line restarts the stamp.
            if (lastVisibleTime > 0L
                && TimingAlarm.elapsedTime - lastVisibleTime >= 2 * 60 * 1000
            ) {
                presenter.loadQuestionNotices()
                lastVisibleTime = 0L
            }
            if (lastVisibleTime == 0L) lastVisibleTime = TimingAlarm.elapsedTime
            refreshFirstAskState()
            if (isViewCreated) {
                studyView?.updateCollarAskText()
            }
        } else {
            studyView?.myLikeTeacherFragment?.userVisible = (false)
            handler.removeMessages(guideMessageId)
        }
    }

    /**
     * While a guide is showing, the intent is dropped with no error. Otherwise the pending tab
     * guide is cancelled before launch, and onResume can schedule it again on return.
     */
    override fun startActivity(intent: Intent) {
        if (!isGuideShowing) {
            cancelGuideMessage()
            super.startActivity(intent)
        }
    }

    /**
     * Follows the same rule as startActivity: dropped while a guide shows, and otherwise launched
     * after cancelling the pending tab guide.
     */
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (!isGuideShowing) {
            cancelGuideMessage()
            super.startActivityForResult(intent, requestCode, options)
        }
    }
}
