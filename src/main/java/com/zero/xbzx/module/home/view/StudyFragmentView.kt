/*
 * Drives the study home screen for StudyFragment. initView sizes the status-bar spacer, builds the
 * tab strip, attaches two child pages to a locked pager and sets the marquee text.
 * showSignInDialog builds the check-in dialog lazily and keeps its views in fields while it is
 * open; showSuccessLayout switches it to its reward state, and its dismiss listener clears those
 * fields and saves the remind preference. updateStarActivityLayout decides the star banner's
 * visibility from config values, the last close day and fragment.isOnboardingPending, which
 * hideStarActivity sets. initView must run first, because tabLayout is lateinit and the dialog's
 * tracking reads its current tab.
 */
package com.zero.xbzx.module.home.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.flyco.tablayout.ScrollableCommonTabLayout as CommonTabLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.home.presenter.MyLikeTeacherFragment
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.presenter.NewStudyFragment
import com.zero.xbzx.module.home.presenter.StudyFragment
import com.zero.xbzx.module.login.model.SignInfo
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.util.IntentUtils


class StudyFragmentView : BasePresenter<StudyFragment>() {

    private lateinit var tabLayout: CommonTabLayout
    /**
     * Filled by initTabs with one inflated view per tab title, in tab order; reading it before
     * initTabs has run throws, since it is lateinit.
     */
    lateinit var tabViews: MutableList<View>
    /**
     * These dialog views are looked up when showSignInDialog builds the dialog, and its dismiss
     * listener sets each of them back to null.
     */
    private var signIconIv: android.widget.ImageView? = null
    private var signTv: android.widget.TextView? = null
    private var noRemindBox: android.widget.CheckBox? = null
    private var interruptTv: android.widget.TextView? = null
    private var hintTv: android.widget.TextView? = null
    private var dividerView: android.view.View? = null
    private var lineView: android.view.View? = null
    private var topTv: android.widget.TextView? = null

    /**
     * Unlike the views above, this one is not cleared on dismiss; showSuccessLayout gives it a
     * 10dp top margin.
     */
    private var closeIv: android.widget.ImageView? = null
    /**
     * Non-null from the moment showSignInDialog builds it until its dismiss listener clears it.
     * While it is set, later calls reuse the same dialog instead of building a new one.
     */
    private var signInDialog: com.zero.xbzx.widget.AppDialog? = null
    var newStudyFragment: NewStudyFragment? = null
        private set
    var myLikeTeacherFragment: MyLikeTeacherFragment? = null
        private set

    /**
     * Picks the label that updateCollarAskText writes. Nothing in this class sets it, so it
     * changes only when another caller assigns it.
     */
    var isSigned = false


    /**
     * The reward panel inside the dialog. showSuccessLayout returns at once until showSignInDialog
     * has looked this view up.
     */
    private var sucLayout: android.view.View? = null

    /**
     * Assigned only when signInfo carries points entries, and cleared on dismiss.
     */
    var pointsRecycler: androidx.recyclerview.widget.RecyclerView? = null

    /**
     * The grid's span lookup reads this field with !!, so it must hold the adapter whenever the
     * grid asks for span sizes.
     */
    var signDialogAdapter: com.zero.xbzx.module.activitycenter.adapter.StudentSignDialogAdapter? = null
    var isActive: Boolean = false
        private set

    /**
     * The DAO read here is discarded, so only the side effects of these calls matter.
     */
    init {
        GreenDaoManager.getInstance().daoSession.aoMessageDao
    }

    fun hideStarActivity(closeToday: Boolean) {
        // The flag is also read by updateStarActivityLayout, so setting it true keeps the banner
        // hidden on later refreshes too.
        fragment.isOnboardingPending = closeToday
        if (closeToday) {
            // With closeToday false, the banner is left in whatever state it already has.
            val cl = fragment.requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.starActivityLayout)
            cl.visibility = android.view.View.GONE
        }
    }

    /**
     * Builds the tab strip: three fixed tabs, the star tab only when isCallEnabled, then 喜欢的老师, so
     * there are four or five tabs.
     */
    fun initTabs(showBadge: Boolean) {

        // Tabs are matched by their title text below, so renaming a title changes which tab starts
        // selected or gets the badge.
        val mTabEntities: ArrayList<com.flyco.tablayout.listener.CustomTabEntity> = ArrayList()
        mTabEntities.add(TabTitleItem("学会作业"))
        mTabEntities.add(TabTitleItem("专属家教"))
        mTabEntities.add(TabTitleItem("作业助批"))
        if (NewStudentMainActivity.isCallEnabled) {
            mTabEntities.add(TabTitleItem("星星助学"))
            fragment.starTabIndex = 4
        }
        mTabEntities.add(TabTitleItem("喜欢的老师"))
        tabViews = java.util.ArrayList()
        for (tabItem in mTabEntities) {
            // Each tab view is inflated from the application context, with no parent.
            val view = android.view.View.inflate(com.zero.xbzx.App.instance().context, R.layout.tab_layout_now, null)
            val messageView = view.findViewById<android.widget.TextView>(R.id.topTv)
            // The first tab starts selected with its top label visible. The star tab shows " 内 测 "
            // only when showBadge is true; every other tab gets INVISIBLE, which still reserves
            // the label's space.
            if (android.text.TextUtils.equals(tabItem.tabTitle,"学会作业")) {
                view.isSelected = true
                messageView.visibility = android.view.View.VISIBLE
            } else if (android.text.TextUtils.equals(tabItem.tabTitle,"星星助学") && showBadge) {
                view.isSelected = false
                messageView.visibility = android.view.View.VISIBLE
                messageView.text = " 内 测 "
            } else {
                messageView.visibility = android.view.View.INVISIBLE
                view.isSelected = false
            }
            tabViews.add(view)
        }
        // Titles and views are passed together, so both lists must stay in the same order.
        tabLayout.setTabData(mTabEntities, tabViews)
        tabLayout.setCurrentTab(0)

        val tabArrIv = fragment.requireView().findViewById<androidx.appcompat.widget.AppCompatImageView>(R.id.tabArrIv)
        // The worker thread only posts back to tabLayout, so canScrollWidth and the child widths
        // are read on the UI thread, some time after initTabs returns.
        com.xzh.imagepicker.manager.ThreadManager.getInstance().execute(object : Runnable {
            override fun run() {
                tabLayout.post(object : Runnable {
                    override fun run() {
                        val maxScrollX = tabLayout.canScrollWidth
                        // The arrow shows only when the hidden overflow is at least one tab wide.
                        // For example, with a first tab 200px wide, an overflow of 250px shows the
                        // arrow, while 120px or 0 hides it.
                        if (maxScrollX > 0) {
                            val child = tabLayout.getChildAt(0)
                            if (child is ViewGroup) {
                                val firstItem = child.getChildAt(0)
                                if (maxScrollX >= firstItem.width) {
                                    tabArrIv.visibility = android.view.View.VISIBLE
                                    // When the arrow shows, the right padding is set equal to the
                                    // left padding; every other branch sets it to 0.
                                    tabLayout.setPadding(
                                        tabLayout.paddingLeft,
                                        tabLayout.paddingTop,
                                        tabLayout.paddingLeft,
                                        tabLayout.paddingBottom
                                    )
                                } else {
                                    tabArrIv.visibility = android.view.View.GONE
                                    tabLayout.setPadding(
                                        tabLayout.paddingLeft,
                                        tabLayout.paddingTop,
                                        0,
                                        tabLayout.paddingBottom
                                    )
                                }
                            } else {
                                tabArrIv.visibility = android.view.View.GONE
                                tabLayout.setPadding(
                                    tabLayout.paddingLeft,
                                    tabLayout.paddingTop,
                                    0,
                                    tabLayout.paddingBottom
                                )
                            }
                        } else {
                            tabArrIv.visibility = android.view.View.GONE
                            tabLayout.setPadding(
                                tabLayout.paddingLeft,
                                tabLayout.paddingTop,
                                0,
                                tabLayout.paddingBottom
                            )
                        }
                    }
                })
            }
        })


    }

    fun initView() {
        // Stops at once when IntentUtils.isNull reports that there is no fragment, before any view
        // lookup.
        if (IntentUtils.isNull(fragment)) {
            return
        }
        // The spacer takes the status bar's height, so the content below it starts under the bar.
        val statusHeight = DensityUtils.getStatusBarHeight(com.zero.xbzx.App.instance().context)
        val topView: View = fragment.requireView().findViewById<android.view.View>(R.id.topView)
        val layoutParams = topView.layoutParams
        layoutParams.height = statusHeight
        topView.layoutParams = layoutParams

        // Must be assigned before initTabs, which uses tabLayout immediately.
        tabLayout = fragment.requireView().findViewById(R.id.tabLayout)
        initTabs(false)

        // Only two pages are added, the new-study page and the liked-teacher page, while the tab
        // strip has four or five tabs.
        val fragmentList = java.util.ArrayList<Fragment>()

        newStudyFragment = NewStudyFragment().apply {
            // Forwards the page's guide request to the host fragment's showCameraGuide.
            guideCallback = {
                fragment?.showCameraGuide()
            }
        }
        myLikeTeacherFragment = MyLikeTeacherFragment()
        fragmentList.add(newStudyFragment!!)
        fragmentList.add(myLikeTeacherFragment!!)
        val viewPager = fragment.requireView().findViewById<com.zero.xbzx.widget.HackyViewPager>(R.id.viewPager)
        // The pager is locked, so pages change only through code, not through the user's swipes.
        viewPager.setLocked(true)
        viewPager.adapter = ViewPageFragmentAdapter(fragment.childFragmentManager, fragmentList)

        // A single entry is set here; startMarquee flips only when the view holds more than one
        // child.
        setMarqueeContents(arrayOf("好老师，3秒到"));
    }

    fun updateCollarAskText() {
        // The signed state shows the gifts label; otherwise the label invites the user to check
        // in.
        if (isSigned) {
            fragment.requireView().findViewById<android.widget.TextView>(R.id.collarAskTv).text = "积分兑好礼"
        } else {
            fragment.requireView().findViewById<android.widget.TextView>(R.id.collarAskTv).text = "签到得积分"
        }
    }

    fun updateStarActivityLayout() {
        // Counts how many times the banner has been closed; it defaults to 0 when nothing is
        // stored.
        val closeActivityTimes: Int = CommonConfigStore.getInt("drawer_start_close", 0)
        val starActivityLayout = fragment.requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.starActivityLayout)
        // The banner is hidden when calls are disabled, when the pending flag is set, when it has
        // been closed 3 or more times, or when the last close fell on the same day as
        // TimingAlarm.elapsedTime. For example, 2 closes, a last close yesterday, calls enabled
        // and the flag false show the banner.
        if (!NewStudentMainActivity.isCallEnabled || fragment.isOnboardingPending || closeActivityTimes >= 3 || DateUtils.isSameDay(
                TimingAlarm.elapsedTime, CommonConfigStore.getLong("drawer_start_close_time", 0)
            )
        ) {
            starActivityLayout.visibility = android.view.View.GONE
        } else {
            starActivityLayout.visibility = android.view.View.VISIBLE
        }
    }

    /** The star tab's marquees: its banner shows when [updateStarActivityLayout] allows, and the notice lines roll. */
    fun startMarquee() {
        updateStarActivityLayout()
        // Safe calls make this a no-op when the fragment or its view is gone.
        val mltv = fragment?.view?.findViewById<com.zero.xbzx.ui.rollview.MarqueeTextView>(R.id.onlineTeacherNumTv)
        if (mltv != null && mltv.childCount > 1) mltv.startFlipping()
    }

    fun setMarqueeContents(contents: Array<String>) {
        // The click listener passed here is empty, so tapping a line does nothing.
        val mltv = fragment?.view?.findViewById<com.zero.xbzx.ui.rollview.MarqueeTextView>(R.id.onlineTeacherNumTv);
        mltv?.setTextArraysAndClickListener(contents, com.zero.xbzx.ui.rollview.MarqueeTextViewClickListener { })
    }

    fun showSignInDialog(signInfo: SignInfo, isAutoShow: Boolean) {
        // Returns before any tracking or showing when the fragment has no activity.
        val context = fragment?.activity ?: return

        // Builds the dialog only when none exists; after a dismiss has cleared it, the next call
        // builds a new one.
        if (IntentUtils.isNull(signInDialog)) {
            signInDialog = com.zero.xbzx.widget.AppDialog(fragment.activity, R.style.base_width_dialog)
            // The decor padding is removed and the width set to MATCH_PARENT so the dialog spans
            // the screen; the changed attributes are written back to the window.
            signInDialog!!.window?.decorView?.setPadding(0, 0, 0, 0)
            signInDialog!!.window!!.attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                horizontalMargin = 0f
                signInDialog!!.window!!.attributes = this
            }
            // The dialog cannot be cancelled by the back key or an outside touch, so closeIv or
            // the success button are the ways to dismiss it.
            signInDialog!!.setCancelable(false)
            signInDialog!!.setCanceledOnTouchOutside(false)

            val signView = android.view.View.inflate(context, R.layout.sign_in_dialog_layout, null)
            // The content section of the layout starts hidden.
            signView.findViewById<android.view.View>(R.id.contentLayout)?.visibility =
                android.view.View.GONE
            signInDialog!!.setContentView(signView)
            closeIv = signView.findViewById(R.id.closeIv)
            signIconIv = signView.findViewById(R.id.signIconIv)
            signIconIv?.setImageResource(R.drawable.star_sign_in_level_one_icon)
            signTv = signView.findViewById(R.id.signTv)
            noRemindBox = signView.findViewById(androidx.appcompat.R.id.checkbox)
            interruptTv = signView.findViewById(R.id.interrupt_tv)
            sucLayout = signView.findViewById(R.id.sucLayout)
            hintTv = signView.findViewById(R.id.hintTv)
            dividerView = signView.findViewById(R.id.divider2View)
            lineView = signView.findViewById(R.id.lineView)
            topTv = signView.findViewById(R.id.topTv)

            // The points grid is set up only for non-empty pointsInfos; otherwise pointsRecycler
            // stays null and the safe calls later skip it.
            if (null != signInfo.pointsInfos && signInfo.pointsInfos.isNotEmpty()) {
                pointsRecycler = signView.findViewById(R.id.pointsRecycler)
                val layoutManager =
                    com.zero.xbzx.widget.XGridLayoutManager(com.zero.xbzx.App.instance().context, 4)
                // On the 4-column grid, a goods == 2 item takes 2 columns. Any other non-zero
                // goods takes 2 only as the last item; everything else takes 1. Neither widens at a
                // position%4 == 0 other than 0 (StudentSignDialogAdapter's rule). Example: six
                // goods-0 items and a goods-1 last item give rows of 4 and 2+2.
                layoutManager.spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                    // signDialogAdapter is assigned a few lines below, but span sizes are only
                    // requested once the grid has an adapter to lay out.
                    override fun getSpanSize(position: Int): Int {
                        val bean = signDialogAdapter!!.getData(position)
                        if (bean!!.goods == 2) {
                            if (position == 0 || position % 4 != 0) {
                                return 2
                            }
                        } else if (bean.goods != 0) {
                            if (position == signDialogAdapter!!.itemCount - 1) {
                                if (position % 4 != 0) {
                                    return 2
                                }
                            }
                        }
                        return 1
                    }
                }
                pointsRecycler!!.layoutManager = layoutManager
                signDialogAdapter = com.zero.xbzx.module.activitycenter.adapter.StudentSignDialogAdapter(com.zero.xbzx.App.instance().context)
                pointsRecycler!!.adapter = signDialogAdapter
                val bgColor = ContextCompat.getColor(com.zero.xbzx.App.instance().context, R.color.gray_line_bg)
                // Items are separated by 5dp gaps drawn in gray_line_bg.
                val size = (DensityUtils.dp2px(5f))
                val decor = com.zero.xbzx.widget.RecycleViewDivider(
                    2,
                    bgColor,
                    size,
                    0,
                    0
                )
                pointsRecycler!!.addItemDecoration(decor)
                signDialogAdapter?.setDataList(signInfo.pointsInfos)
            }

            // Each sign button starts with the check-in label; showSuccessLayout later relabels it
            // and replaces its click action.
            signTv?.text = "签到"
            // Before success this button sends the check-in and tracks. With auto-show one event is sent;
            // otherwise tabs 0 to 2 each send one and higher tabs send none.
            signTv?.setOnClickListener {
                // The fragment records its sheet state and refreshes the study data before the
                // click is tracked.
                fragment?.trackSheetState()
                fragment?.refreshStudy()
                if (isAutoShow) {
                    EventTracker.track("signDialogAutoShowSignClick")
                } else {
                    // These tab-based events depend on tabLayout already being initialised by
                    // initView.
                    when (tabLayout.currentTab) {
                        0 ->
                            EventTracker.track("studyLearnDialogSignClick")
                        1 ->
                            EventTracker.track("studyTutorDialogSignClick")
                        2 ->
                            EventTracker.track("studyStarDialogSignClick")
                    }
                }
            }

            // Tapping the interrupt text toggles the no-remind checkbox.
            interruptTv?.setOnClickListener { noRemindBox!!.isChecked = !noRemindBox!!.isChecked }

            // Clearing the fields lets the next showSignInDialog call rebuild the dialog with
            // fresh views.
            signInDialog!!.setOnDismissListener {
                signIconIv = null
                signTv = null
                pointsRecycler = null
                signDialogAdapter = null
                interruptTv = null
                hintTv = null
                topTv = null
                dividerView = null
                lineView = null
                signInDialog = null
                // Reminders stay on unless the box was checked; noRemindBox is read here, before
                // it is cleared.
                StudentPrefs.setRemindSignIn(!noRemindBox!!.isChecked)
                if (noRemindBox!!.isChecked) {
                    if (isAutoShow) {
                        EventTracker.track("signDialogAutoShowNoRemind")
                    } else {
                        when (tabLayout.currentTab) {
                            0 ->
                                EventTracker.track("studyLearnSignDialogNoRemind")
                            1 ->
                                EventTracker.track("studyTutorSignNoRemind")
                            2 ->
                                EventTracker.track("studyStarSignDialogNoRemind")
                        }
                    }
                }
                // Cleared last, because the lines above still read it.
                noRemindBox = null
            }
            // The close button only dismisses; the cleanup runs in the dismiss listener.
            closeIv?.setOnClickListener { signInDialog!!.dismiss() }
        }
        // A show event is tracked on every call, whether the dialog was just built or reused.
        if (isAutoShow) {
            EventTracker.track("signInDialogAutoShow")
        } else {
            when (tabLayout.currentTab) {
                0 ->
                    EventTracker.track("studyLearnSignDialogShow")
                1 ->
                    EventTracker.track("studyTutorSignDialogShow")
                2 ->
                    EventTracker.track("studyStarSignDialogShow")
            }
        }
        signInDialog!!.show()
        // Stores the show time from TimingAlarm.elapsedTime each time the dialog is shown.
        StudentPrefs.setShowSignInDialogTime(TimingAlarm.elapsedTime)
    }

    fun showSuccessLayout(signInfo: SignInfo) {
        // Does nothing when the reward panel was never looked up.
        if (IntentUtils.isNull(sucLayout)) {
            return
        }
        sucLayout?.visibility = android.view.View.VISIBLE


        val itemBgIv = sucLayout?.findViewById<android.widget.ImageView>(R.id.itemBgIv)
        val integralHintTv = sucLayout?.findViewById<android.widget.TextView>(R.id.integralHintTv)

        val layoutParams = itemBgIv!!.layoutParams

        val integralIv = sucLayout?.findViewById<android.widget.ImageView>(R.id.integralIv)
        val integralTv = sucLayout?.findViewById<android.widget.TextView>(R.id.integralTv)
        val goodsTv = sucLayout?.findViewById<android.widget.TextView>(R.id.goodsTv)

        // Every reward card is 75dp high, and the hint line is shown.
        layoutParams.height = DensityUtils.dp2px(75f)
        if (hintTv != null) {
            hintTv!!.visibility = android.view.View.VISIBLE
        }

        // goods == 2 is the wide VIP card, 147dp across, with signInfo.result as its hint. goods
        // == 1 is a 68dp question-card item with the same hint. Any other value shows points: for
        // example, points 5 gives "+5" and the hint "已领5积分".
        if (signInfo.goods == 2) {
            layoutParams.width = DensityUtils.dp2px((147).toFloat())
            integralIv!!.visibility = android.view.View.GONE
            integralTv!!.visibility = android.view.View.GONE
            goodsTv!!.visibility = android.view.View.VISIBLE
            goodsTv.text = "超级VIP\n(7天)"
            itemBgIv.setBackgroundResource(R.drawable.sign_item_big_bg)
            integralHintTv!!.visibility = android.view.View.VISIBLE
            integralHintTv.text = "VIP"
            if (hintTv != null) {
                hintTv!!.text = signInfo.result ?: ""
            }
        } else {
            layoutParams.width = DensityUtils.dp2px(68f)
            if (signInfo.goods == 1) {
                integralIv!!.visibility = android.view.View.GONE
                integralTv!!.visibility = android.view.View.GONE
                goodsTv!!.visibility = android.view.View.VISIBLE
                goodsTv.text = "提问次卡\n(1次)"
                if (hintTv != null) {
                    hintTv!!.text = signInfo.result ?: ""
                }
            } else {
                // The point count is concatenated as is; a null points value would show as "null".
                integralTv!!.text = "+" + signInfo.points
                integralTv.visibility = android.view.View.VISIBLE
                integralIv!!.visibility = android.view.View.VISIBLE
                goodsTv!!.visibility = android.view.View.GONE
                if (hintTv != null) {
                    hintTv!!.text = "已领" + signInfo.points + "积分"
                }
            }
            integralHintTv!!.visibility = android.view.View.GONE
            itemBgIv.setBackgroundResource(R.drawable.sign_item_bg)
        }
        itemBgIv.layoutParams = layoutParams
        // The icon switches to the obtained image, and its top margin is set to 0 only when it
        // sits in a ConstraintLayout.
        signIconIv?.apply {
            setImageResource(R.drawable.obtain_icon)
            val signIconLayoutParams = this.layoutParams
            if (signIconLayoutParams is androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                signIconLayoutParams.topMargin = 0
                this.layoutParams = signIconLayoutParams
            }
        }

        // After success, the same button becomes the link to the gifts page.
        signTv?.text = "积分兑好礼"
        // The grid and the checkbox are hidden, so the remind choice made before success is kept
        // as it was.
        pointsRecycler?.visibility = android.view.View.GONE
        noRemindBox?.visibility = android.view.View.GONE
        interruptTv?.text = "签到中断，将从第一天开始"
        // The empty listener replaces the checkbox toggle, so tapping the interrupt text no longer
        // changes it.
        interruptTv?.setOnClickListener { }
        // Opens SignInActivity with IntentUtils' extras, then dismisses the dialog if it is still
        // open, which runs the dismiss cleanup.
        signTv?.setOnClickListener {
            val intent = Intent(fragment.context, SignInActivity::class.java)
            IntentUtils.putExtras(intent)
            fragment.startActivity(intent)
            if (signInDialog != null) {
                signInDialog!!.dismiss()
            }
        }
        topTv?.visibility = android.view.View.GONE
        lineView?.visibility = android.view.View.GONE
        dividerView?.visibility = android.view.View.GONE
        // Moves the close button 10dp down, but only when it sits in a ConstraintLayout.
        closeIv?.apply {
            val closeIvLayoutParams = closeIv!!.layoutParams
            if (closeIvLayoutParams is androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) {
                val lld = closeIvLayoutParams as ViewGroup.MarginLayoutParams
                lld.topMargin = (IntentUtils.dpToPx(closeIv!!.context, 10f)).toInt()
                this.layoutParams = closeIvLayoutParams
            }
        }
    }

    /**
     * The layout that BasePresenter inflates for this view.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_study
    }
}
