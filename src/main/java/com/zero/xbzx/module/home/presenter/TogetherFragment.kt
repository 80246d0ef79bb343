package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.guideview.GuideBuilder
import com.zero.xbzx.common.guideview.GuideComponent
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.page.adapter.ViewPageFragmentAdapter
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs as LoginSetting
import com.zero.xbzx.module.messagecenter.presenter.StudentMessageFragment
import com.zero.xbzx.widget.HackyViewPager

/**
 * Hosts two pages, study and messages, in a pager kept in step with a segment tab. It also
 * schedules the one-time guide that points at the message tab.
 */
class TogetherFragment : AppBaseFragment<BaseMvpView, BasePresenter<*, *>>() {

    private lateinit var studyFragment: TogetherStudyFragment
    private lateinit var messageFragment: StudentMessageFragment

    /**
     * 当前页面是否对用户可见
     */
    private var userVisible = false
    val guideMessageId = 0
    var isGuideShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_together, container, false)
    }

    override fun initData() {
        val viewTop = requireView().findViewById<View>(R.id.topView)
        val layoutParams = viewTop.layoutParams
        layoutParams.height = DensityUtils.getStatusBarHeight(App.instance().context)
        requireView().findViewById<View>(R.id.topView).layoutParams = layoutParams

        studyFragment = TogetherStudyFragment()
        messageFragment = StudentMessageFragment()

        val fragments = mutableListOf<Fragment>(studyFragment, messageFragment)

        val mAdapterViewPager = ViewPageFragmentAdapter(childFragmentManager, fragments)
        requireView().findViewById<HackyViewPager>(R.id.viewPager)?.let {
            it.adapter = mAdapterViewPager
            // When logged out, swiping is locked so the message page is reachable only through a
            // tab tap, which goes through ensureLogin.
            it.setLocked(!LoginSetting.isLogin())
            // A limit of 2 keeps both child pages alive, so the studyFragment field keeps pointing
            // at an attached instance.
            it.offscreenPageLimit = fragments.size
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(p0: Int) {
                    // Writes the tab only when it differs, so a pager move that came from a tab
                    // tap does not set the tab a second time.
                    if (requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab != p0) {
                        requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab = p0
                    }
                }
            })
        }

        val mTitles = arrayOf("一起学", "消息")
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).setTabData(mTitles)
        requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(i: Int) {
            }

            override fun onTabSelect(i: Int) {
                if (LoginSetting.ensureLogin()) {
                    requireView().findViewById<HackyViewPager>(R.id.viewPager).currentItem = i
                    if (i == 0) {
                        studyFragment.syncParentSearchBar()
                    } else {
                        // Order matters: both views are hidden first, then the shadow line alone
                        // is shown again for the message page.
                        hideSearchAndShadow()
                        requireView().findViewById<View>(R.id.shadowLine).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).currentTab = 0
                    studyFragment.syncParentSearchBar()
                }
            }
        })

        updateMessageBadge(false)

        // Registered once per view; onDestroyView unregisters it.
        EventBus.getInstance().register(mMessageRefreshListener)

        requireView().findViewById<ImageView>(R.id.searchIv).setOnClickListener {
            val intent = Intent(context, SearchGroupActivity::class.java)
            IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>())
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        EventBus.getInstance().unregister(mMessageRefreshListener)
        // Drops every pending guide message, so showMessageGuide never runs requireView() after
        // the view is gone.
        guideHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a pending guide when paused. onResume schedules it again with a fresh 2000 ms
        // delay.
        guideHandler.removeMessages(guideMessageId)
    }

    override fun onResume() {
        super.onResume()
        scheduleGuide()
    }

    /**
     * Handler() with no Looper argument binds to the thread that constructs the fragment. The
     * callback returns false, so the Handler's own handleMessage also runs after it.
     */
    private val guideHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == guideMessageId) {
            showMessageGuide()
        }
        false
    })

    // 页面可见且尚未展示过引导时，延迟两秒展示消息页引导
    private fun scheduleGuide() {
        // The guide is scheduled only when the view exists, the page is visible and the guide has
        // not been dismissed before. onDismiss clears the flag for good. Removing the message
        // first keeps only one pending, and every call restarts the full 2000 ms wait.
        if (isViewCreated && userVisible && CommonPrefs.isMessageTabGuide()) {
            guideHandler.removeMessages(guideMessageId)
            guideHandler.sendEmptyMessageDelayed(guideMessageId, 2000)
        }
    }

    private fun showMessageGuide() {
        val builder = GuideBuilder()
        builder.setTargetId(R.id.message)
        builder.setAlpha(150)
        builder.setTargetView(requireView().findViewById(R.id.messageGuide))
        builder.setHighTargetCorner(DensityUtils.dp2px(90f))
        builder.setEnterAnimationId(android.R.anim.fade_in)
        builder.setExitAnimationId(android.R.anim.fade_out)
        // The guide cannot be closed by outside taps or automatically. isGuideShown stays true
        // until onDismiss, and while it is true the study page drops every activity launch.
        builder.setOutsideTouchDismiss(false)
        builder.setAutoDismiss(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.GuideVisibilityListener {
            override fun onShown() {
            }

            override fun onDismiss() {
                isGuideShown = false
                CommonPrefs.setMessageTabGuide(false)
            }
        })
        builder.addComponent(GuideComponent())
        val guide = builder.createGuide()
        guide.setCancelable(false)
        guide.show(activity)
        isGuideShown = true
    }


    fun hideSearchAndShadow() {
        if (requireView().findViewById<ImageView>(R.id.searchIv).visibility != View.GONE) {
            requireView().findViewById<ImageView>(R.id.searchIv).visibility = View.GONE
        }
        if (requireView().findViewById<View>(R.id.shadowLine).visibility != View.GONE) {
            requireView().findViewById<View>(R.id.shadowLine).visibility = View.GONE
        }
    }

    /**
     * This can arrive before initView. scheduleGuide checks isViewCreated itself, and studyFragment
     * is touched only once the view is ready, because it is assigned in initView.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser
        scheduleGuide()
        if (!isVisibleToUser) {
            guideHandler.removeMessages(guideMessageId)
        } else if (isViewCreated) {
            studyFragment.refreshIfStale()
        }
    }

    private val mMessageRefreshListener = object : EventListener {
        override fun getEventName(): String {
            return "home_item_message_unread"
        }

        override fun onEvent(event: BusEvent) {
            // Expects params as [Boolean hasUnread, Int page]. Fewer than two params, other types,
            // or a page other than 1 are ignored.
            if (IntentUtils.isNotEmpty(event.params)
 && event.params.size > 1) {
                val hasUnread = event.params[0]
                val positionPage = event.params[1]
                if (hasUnread is Boolean && positionPage is Int) {
                    if (positionPage == 1) {
                        updateMessageBadge(hasUnread)
                    }
                }
            }
        }
    }

    /**
     * Tab index 1 is the message tab. A true argument forces the dot even when the stored count is
     * 0. A false argument lets the count decide, for example count 0 hides it and count 3 shows
     * it.
     */
    fun updateMessageBadge(assumeUnread: Boolean) {
        val has = EvaluationHelper.getUnreadCount() > 0
        if (has || assumeUnread) {
            requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).showDot(1)
        } else {
            requireView().findViewById<SegmentTabLayout>(R.id.tabLayout).hideMsg(1)
        }
    }

    fun cancelGuide() {
        guideHandler.removeMessages(guideMessageId)
    }

    fun isTabLocked(): Boolean = isGuideShown

    fun onTabLeave() = cancelGuide()


    fun showSearchAndShadow() {
        if (requireView().findViewById<ImageView>(R.id.searchIv).visibility != View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.searchIv).visibility = View.VISIBLE
        }
        if (requireView().findViewById<View>(R.id.shadowLine).visibility != View.VISIBLE) {
            requireView().findViewById<View>(R.id.shadowLine).visibility = View.VISIBLE
        }
    }
}
