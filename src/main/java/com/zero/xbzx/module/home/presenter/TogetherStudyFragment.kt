/*
 * Displays a scrolling feed of recommended items, topics and study groups under a collapsing app
 * bar. Rendering and paging state live in viewDelegate, and network loading lives in presenter.
 * initData wires the app bar, the refresh and load-more callbacks, and the item and join click
 * handlers, and it registers two event bus listeners that onDestroyView unregisters. Both launch
 * overrides drop every navigation while a parent TogetherFragment is showing its guide.
 * refreshIfStale runs when the page becomes visible and limits reloads to one per five seconds.
 */
package com.zero.xbzx.module.home.presenter

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.api.task.Topic
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.grouptaskcenter.presenter.TaskTopicTalkDetailActivity
import com.zero.xbzx.module.home.view.TogetherStudyFragmentPresenter
import com.zero.xbzx.module.login.model.UserPrefs as LoginSetting
import com.zero.xbzx.module.home.presenter2.StudyActivityPresenter
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import com.zero.xbzx.ui.foldview.AppBarStateChangeListener

class TogetherStudyFragment : AppBaseFragment<TogetherStudyFragmentPresenter, StudyActivityPresenter>(), View.OnClickListener {
    /**
     * Used to launch topic detail and then matched in onActivityResult, where the parameter of the
     * same name hides it, hence this.requestCode.
     */
    val requestCode = 0x01
    private val itemMarginTop = DensityUtils.dp2px(30f)
    /**
     * Last state reported by the app bar listener; in syncParentSearchBar only COLLAPSED shows the
     * parent's search bar.
     */
    private var appBarState = AppBarStateChangeListener.State.EXPANDED
    /**
     * Starting at zero means the first refreshIfStale call always passes the five-second check.
     */
    private var lastRefreshTime = 0L
    /**
     * Only the first event parameter is used. It is ignored unless it is a StudyGroup, so a
     * different payload changes nothing.
     */
    private val mStudyGroupListener = object : EventListener {
        override fun getEventName(): String =
            "student_study_group_item"

        override fun onEvent(event: BusEvent) {
            // Guards params[0] against an empty parameter list.
            if (event.params.isNotEmpty()) {
                (event.params[0] as? StudyGroup)?.let {
                    viewDelegate.updateGroup(it)
                }
            }
        }
    }

    override fun getViewClass(): Class<TogetherStudyFragmentPresenter> {
        return TogetherStudyFragmentPresenter::class.java
    }

    override fun initData() {
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                appBarState = state
                syncParentSearchBar()
            }
        })
        // The first lambda is a full reload. The second loads whatever page the delegate currently
        // holds; within this class only loadData resets that page to 1.
        viewDelegate.initView({
            loadData()
        }, {
            presenter.loadGroupList(viewDelegate.page)
        })
        viewDelegate.adapter.itemClickListener = { baseItem, position ->
            if (!ClickUtils.isFastClick()) {
                when (baseItem) {
                    is RecommendInfo -> {
                        // RecommendInfo and Topic clicks require a login, but StudyGroup clicks
                        // below do not.
                        if (LoginSetting.ensureLogin()) {
                            val taskId = baseItem.taskId
                            presenter.loadGroupDetail(taskId)
                            // The detail load runs for every type, while a tracking id is sent
                            // only for the four listed content types.
                            when (baseItem.type) {
                                ImContentType.TimeStudy.code() -> {
                                    EventTracker2.track(24)
                                }
                                ImContentType.TaskSign.code() -> {
                                    EventTracker2.track(27)
                                }
                                ImContentType.TaskQuery.code() -> {
                                    EventTracker2.track(28)
                                }
                                ImContentType.SignIn.code() -> {
                                    EventTracker2.track(29)
                                }
                            }
                        }
                    }
                    is Topic -> {
                        if (LoginSetting.ensureLogin()) {
                            val intent = Intent(context, TaskTopicTalkDetailActivity::class.java)
                            IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>(
                                "task_id" to baseItem.id
                            ))
                            // The edited Topic comes back through onActivityResult under the
                            // "info" extra.
                            startActivityForResult(intent, requestCode)
                            EventTracker2.track(18)
                        }
                    }
                    is StudyGroup -> {
                        val intent = Intent(context, StudentGroupInfoActivity::class.java)
                        // The key "positonItem" carries the clicked list position and must match
                        // the reading screen's spelling.
                        IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>(
                            "studyId" to baseItem.studyId, "joinOrQuit" to true
                            , "positonItem" to position,
                            "is_student_guide" to false
                        ))
                        startActivity(intent)
                    }
                }
            }
        }
        viewDelegate.adapter.joinClickListener = { baseItem, p1 ->
            if (!ClickUtils.isFastClick() && baseItem is StudyGroup) {
                // A group the user has not joined sends a join request. A joined group opens its
                // chat with the whole group object.
                if (!baseItem.isJoin) {
                    presenter.joinStudyGroup(baseItem.studyId)
                } else {
                    val intent = Intent(context, StudentGroupChatActivity::class.java)
                    IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>(
                        StudentGroupChatActivity.EXTRA_STUDY_GROUP to baseItem, "is_join_group" to true
                    ))
                    startActivity(intent)
                }
            }
        }
        // The property initializers have already run when initData is called, so mGradeListener is
        // non-null here even though it is declared below.
        EventBus.getInstance().register(mStudyGroupListener)
        EventBus.getInstance().register(mGradeListener)
        IntentUtils.setClickListeners(this, requireView().findViewById<TextView>(R.id.searchTv))
    }

    private val mGradeListener = object : EventListener {
        override fun getEventName(): String = "update_GRADE"
        override fun onEvent(event: BusEvent?) {
            // A grade change reloads through the layout's auto-refresh rather than calling
            // loadData directly.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is applied only when the screen returned OK data and the delegate still
        // exists.
        if (resultCode == Activity.RESULT_OK && data != null && viewDelegate != null) {
            if (requestCode == this.requestCode) {
                viewDelegate.updateTopic(data.getParcelableExtra<Parcelable>("info") as Topic)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v) {
            // v is compared by equality with the search TextView looked up again from the view.
            requireView().findViewById<TextView>(R.id.searchTv) -> {
                val intent = Intent(context, SearchGroupActivity::class.java)
                IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>())
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getInstance().unregister(mStudyGroupListener)
        EventBus.getInstance().unregister(mGradeListener)
        super.onDestroyView()
    }

    override fun createPresenter(): StudyActivityPresenter {
        return StudyActivityPresenter()
    }

    private fun loadData() {
        viewDelegate.page = 1
        // The completed count is reset before the four loads start.
        presenter.resetCompletedCount()
        presenter.loadGroupList(viewDelegate.page)
        presenter.loadSlideshow()
        presenter.loadRecommendTopics(LoginSetting.getEducation())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Before the view exists, presenter and views are not ready, so only the tracking call
            // runs.
            if (isViewCreated) {
                refreshIfStale()
            }
            EventTracker2.track(75)
        }
    }

    override fun startActivity(intent: Intent?) {
        // While the parent's guide is showing, the launch is silently skipped instead of queued.
        if (parentFragment is TogetherFragment && (parentFragment as TogetherFragment).isGuideShown) {
            return
        }
        // Any other launch first dismisses the parent's guide.
        cancelParentGuide()
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // Same guide check as startActivity, applied to launches that expect a result.
        if (parentFragment is TogetherFragment && (parentFragment as TogetherFragment).isGuideShown) {
            return
        }
        cancelParentGuide()
        super.startActivityForResult(intent, requestCode)
    }

    fun refreshIfStale() {
        val now = System.currentTimeMillis()
        // Example: with the last refresh at 10000 ms, a call at 14000 ms is skipped because 4000
        // is not over 5000, and a call at 15001 ms proceeds. Only topics and the slideshow reload
        // here; the group list is left as is.
        if (now - lastRefreshTime > 5000) {
            presenter.setLoadFailed(false)
            presenter.resetCompletedCount()
            lastRefreshTime = now
            presenter.loadRecommendTopics(LoginSetting.getEducation(), true)
            presenter.loadSlideshow(true)
        }
    }

    fun cancelParentGuide() {
        // Nothing happens when the parent is not a TogetherFragment.
        if (parentFragment is TogetherFragment) {
            (parentFragment as TogetherFragment).cancelGuide()
        }
    }

    fun syncParentSearchBar() {
        if (parentFragment is TogetherFragment) {
            val fragment = (parentFragment as TogetherFragment)
            // Any state other than COLLAPSED, including mid-scroll states, hides the parent's
            // search bar and shadow.
            if (appBarState == AppBarStateChangeListener.State.COLLAPSED) {
                fragment.showSearchAndShadow()
            } else {
                fragment.hideSearchAndShadow()
            }
        }
    }
}
