/*
 * Drives a home page fragment: it attaches click handlers, asks the presenter to load each section
 * and reacts to events on the app's EventBus. initData must run first. It sets up the star and
 * message widgets, starts refreshHomeLayout and registers seven bus listeners, which onDestroyView
 * removes again. setUserVisibleHint feeds isUserVisible, and that flag together with isDataLoaded
 * gates the throttled reloads of slideshows and the online report. Those reloads run on resume, on
 * becoming visible and on a few clicks and events. The time of each throttled reload is kept in a
 * field and compared with TimingAlarm.elapsedTime.
 */
package com.zero.xbzx.module.home.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.ext.dp2px
import com.zero.xbzx.ext.isNotNull
import com.zero.xbzx.ext.setOnClickListeners
import com.zero.xbzx.ext.startActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.view.OnlineFragmentView
import com.zero.xbzx.module.home.presenter2.OnlinePresenter
import com.zero.xbzx.module.messagecenter.presenter.SystemNoticeActivity
import com.zero.xbzx.module.notice.signin.SignInManager
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.usercenter.presenter.StudentUserInfoActivity
import kotlinx.android.synthetic.main.fragment_online.*

class OnlineFragment : AppBaseFragment<OnlineFragmentView, OnlinePresenter>(), View.OnClickListener {
    // Value of TimingAlarm.elapsedTime at the last slideshow load; zero makes the next check
    // compare against the full elapsed value.
    private var lastGroupRefreshTime = 0L
    // Value of TimingAlarm.elapsedTime at the last online report load, used the same way with a
    // 60000 gap.
    private var lastRecommendRefreshTime = 0L
    // Set in setUserVisibleHint before the super call, so the refresh checks it triggers already
    // see the new value.
    private var isUserVisible = false
    // Becomes true only at the end of refreshHomeLayout; until then, resume and visibility changes
    // start no reloads.
    private var isDataLoaded = false

    override fun getViewClass(): Class<OnlineFragmentView>? {
        return OnlineFragmentView::class.java
    }

    override fun createPresenter(): OnlinePresenter? {
        // Reuses an existing presenter so a repeated call does not replace it.
        return presenter ?: OnlinePresenter()
    }

    override fun initData() {
        setOnClickListeners(nameTv, headIv, signUpIv, cameraIv, cameraTv, touchIv, touchTv,
                workCorrectIv, workCorrectTv, startPlanIv, startPlanTv,
                goReportIv, goReportTv, studyRankingLayout, onlineTimeLayout, studyReportIv, studyReportTv
                , starLayout, systemMsgLayout)
        // Shows or hides the star entries and reflows the tool row to match the current call flag.
        updateStarLayout()
        // Passing false makes the dot depend only on the unread evaluation count.
        updateSystemMsgSpot(false)
        // Item click on a study group: after the login check, it opens the group by task id and
        // tracks one event per content type; other types open without tracking.
        viewDelegate.setupViews {
            if (UserPrefs.ensureLogin()) {
                val taskId = it.taskId
                presenter.openStudyGroup(taskId)
                val type = it.type
                if (type == ImContentType.TimeStudy.code()) {
                    EventTracker.track("onlineStudyTimingClick")
                } else if (type == ImContentType.TaskSign.code()) {
                    EventTracker.track("onlineStudyWorkClearClick")
                } else if (type == ImContentType.TaskQuery.code()) {
                    EventTracker.track("onlineStudyWorkCorrectClick")
                } else if (type == ImContentType.SignIn.code()) {
                    EventTracker.track("onlineStudySelfClockClick")
                }
            }
        }
        // Listeners are registered after the first load, so bus events sent before this line are
        // not seen by this fragment.
        refreshHomeLayout()//加载数据
        EventBus.getInstance().register(userInfoListener)
        EventBus.getInstance().register(likeStateListener)
        EventBus.getInstance().register(recommendListener)
        EventBus.getInstance().register(gradeListener)
        EventBus.getInstance().register(starEnableListener)
        EventBus.getInstance().register(vipRefreshListener)
        EventBus.getInstance().register(courseUpdateListener)
    }

    // Updates the favor state of one teacher shown on the page when the first bus parameter is a
    // TeacherLikeStateChange.
    private inner class LikeStateListener : EventListener {
        override fun eventName(): String {
            return "event_like_state_update"
        }

        override fun onEvent(event: BusEvent) {
            val objects = event.params
            if (objects == null || objects.isEmpty()) {
                return
            }

            val o = objects[0]
            if (o is TeacherLikeStateChange) {
                val t = o

                // Changes whose type is 1 are ignored here; every other type is passed to the view
                // by user id.
                if (t.type != 1) {
                    viewDelegate.updateFavorByUserId(t.userId, t.isFavor)
                }
            }
        }
    }

    // Expects a Boolean as the first parameter: true reloads recommended courses, and false hides
    // both the course and the teacher sections.
    private inner class RecommendListener : EventListener {
        override fun eventName(): String {
            return "show_recommend_event"
        }

        override fun onEvent(event: BusEvent?) {
            val objects = event?.params
            if (objects == null || objects.isEmpty()) {
                return
            }

            val o = objects[0]
            if (o is Boolean) {
                val isShow = o

                if (isShow) {
                    presenter.loadRecommendCourses()
                } else {
                    courseLayout.visibility = View.GONE
                    teacherLayout.visibility = View.GONE
                }
                // Scroll padding follows the flag in both branches, so it changes even when the
                // course load is skipped.
                viewDelegate.setScrollPadding(isShow)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the view's own request code with an OK result; everything still goes on to
        // super.
        if (requestCode == viewDelegate.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A selectedPosition of -1 means no public service item was picked, so nothing is
            // replaced.
            if (data.isNotNull() && viewDelegate.selectedPosition > -1) {
                val courseInfo = data!!.getParcelableExtra<PublicServiceConfig>("info")
                if (courseInfo != null) {
                    viewDelegate.publicServiceAdapter?.let {
                        // Replaces the picked item in place with the returned config, and the
                        // payload makes the adapter do a partial rebind of that row only.
                        it.dataList?.set(viewDelegate.selectedPosition, courseInfo)
                        it.notifyItemChanged(viewDelegate.selectedPosition, "")
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v) {
            // Every entry except the four picture tools checks login here; startPicSelect does its
            // own login check.
            headIv, nameTv -> if (UserPrefs.ensureLogin()) {
                startActivity<StudentUserInfoActivity>()
            }
            signUpIv -> if (UserPrefs.ensureLogin()) {
                // Marks the sign-in prompt as shown before opening the sign-in screen.
                SignInManager.markShown(true)
                context!!.startActivity(Intent(context, SignInActivity::class.java))
            }
            cameraIv, cameraTv -> {
                // The four tool entries pass types 0 to 3; the same number goes into the picker
                // extra and into trackEntrance.
                startPicSelect(0)
            }
            touchIv, touchTv -> {
                startPicSelect(1)
            }
            workCorrectIv, workCorrectTv -> {
                startPicSelect(2)
            }
            startPlanIv, startPlanTv -> {
                startPicSelect(3)
            }
            goReportIv, goReportTv, onlineTimeLayout, studyRankingLayout, studyReportIv, studyReportTv -> {
                if (UserPrefs.ensureLogin()) {
                    var reportUrl = CommonPrefs.getReportUrl()
                    // Falls back to a fixed report address when none is stored in the prefs.
                    if (TextUtils.isEmpty(reportUrl)) {
                        reportUrl = "http://share.tutorapp.example/#/report"
                    }
                    startActivity<WebActivity>("intent_key_for_web_view" to reportUrl,
                            "intent_title_for_web_view" to "专属学情报告")
                    // Opening the report also reloads the online report, but only if the page is
                    // visible, the user is logged in and more than 60000 has passed since the last
                    // load.
                    refreshRecommendIfDue(true)
                }
            }
            starLayout -> {
                if (UserPrefs.ensureLogin()) {
                    val star = CommonPrefs.getStarConfig()
                    // Uses the configured star pay address when present and not blank, or else a
                    // fixed one.
                    if (star.isNotNull() && !star.starPayUrl.isNullOrBlank()) {
                        startActivity<WebActivity>("intent_key_for_web_view" to star.starPayUrl)
                    } else {
                        startActivity<WebActivity>("intent_key_for_web_view" to "http://apigateway.tutorapp.example/h5/star/pay.html")
                    }
                }
            }
            systemMsgLayout -> {
                if (UserPrefs.ensureLogin()) {
                    startActivity<SystemNoticeActivity>()
                }
            }
        }
    }

    // Reads avatar and nickname again from UserPrefs instead of from the event parameters.
    private inner class UserInfoListener : EventListener {
        override fun eventName(): String {
            return "update_nick_name_or_head"
        }

        override fun onEvent(event: BusEvent?) {
            ImageLoader.load(UserPrefs.getAvatar(), headIv, R.mipmap.ic_head)
            nameTv.text = UserPrefs.getNickname()
        }
    }

    // Opens the picture picker once camera and storage permissions are granted. The host activity
    // is asked to request them when missing; if the host is not a NewStudentMainActivity, the tap
    // does nothing.
    private fun startPicSelect(type: Int) {
        if (UserPrefs.ensureLogin()) {
            if (PermissionUtils.hasPermissions(App.instance().currentActivity(),
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivity<SelectPicActivity>("enterType" to 0,
                        "question_entrance" to type)
                trackEntrance(type)
            } else {
                (activity as? NewStudentMainActivity)?.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？",
                        arrayOf(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        object : PermissionCallback {
                            override fun onGetPermission() {
                                startActivity<SelectPicActivity>("enterType" to 0,
                                        "question_entrance" to type)
                                trackEntrance(type)
                            }

                            override fun onPermissionDenied() {
                                // Denial only shows a toast; the picker is not opened.
                                viewDelegate.showToast("拒绝了获取拍照权限")
                            }
                        })
            }
        }
    }

    // On a grade change, reloads actions and recommended courses, and the slideshows if they are
    // due.
    private inner class GradeListener : EventListener {
        override fun eventName(): String {
            return "update_GRADE"
        }

        override fun onEvent(event: BusEvent?) {
            presenter.loadActions()
            presenter.loadRecommendCourses()
            refreshGroupIfDue(true)
        }
    }

    private inner class StarEnableListener : EventListener {
        override fun eventName(): String {
            return "event_star_enable_change"
        }

        override fun onEvent(event: BusEvent?) {
            updateStarLayout()
        }
    }

    // Shows the star pay entry and the start plan tool only when
    // NewStudentMainActivity.isCallEnabled is true. The study report icon is then placed between
    // the work correct and start plan icons. Otherwise it is pinned to the parent's right edge
    // with a 13dp margin.
    private fun updateStarLayout() {
        if (NewStudentMainActivity.isCallEnabled) {
            startPlanIv?.visibility = View.VISIBLE
            startPlanTv?.visibility = View.VISIBLE

            starLayout?.visibility = View.VISIBLE

            // toolLayout can be null when this runs from the bus listener while no view exists, so
            // the constraint change is skipped then.
            if (toolLayout.isNotNull()) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(toolLayout)
                constraintSet.connect(studyReportIv.id, ConstraintSet.LEFT, workCorrectIv.id, ConstraintSet.RIGHT)
                constraintSet.connect(studyReportIv.id, ConstraintSet.RIGHT, startPlanIv.id, ConstraintSet.LEFT)
                constraintSet.applyTo(toolLayout)
            }
        } else {
            startPlanIv?.visibility = View.GONE
            startPlanTv?.visibility = View.GONE
            starLayout?.visibility = View.GONE
            if (toolLayout.isNotNull()) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(toolLayout)
                constraintSet.connect(studyReportIv.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, studyReportIv.context.dp2px(13f).toInt())
                constraintSet.connect(studyReportIv.id, ConstraintSet.LEFT, ConstraintSet.UNSET, ConstraintSet.RIGHT)
                constraintSet.applyTo(toolLayout)
            }
        }
    }

    // These fields are created with the fragment, before initData registers them, and the same
    // instances are later unregistered.
    private val likeStateListener = LikeStateListener()
    private val recommendListener = RecommendListener()
    private val userInfoListener = UserInfoListener()
    private val gradeListener = GradeListener()
    private val starEnableListener = StarEnableListener()

    private val vipRefreshListener = object : EventListener {
        override fun eventName(): String {
            return "event_refresh_vip_info"
        }

        override fun onEvent(event: BusEvent) {
            viewDelegate.updateVipIcon()
        }
    }

    private val courseUpdateListener = object : EventListener {
        override fun eventName(): String {
            return "course_item_update"
        }

        override fun onEvent(event: BusEvent) {
            if (event.params != null && event.params.isNotEmpty()) {
                // The first parameter is cast straight to Course and handed to the view for an
                // in-place update.
                val course = event.params[0] as Course
                viewDelegate.updateCourse(course)
            }
        }
    }

    // Unregisters the same seven listeners that initData registered, so that the bus does not call
    // into views that no longer exist.
    override fun onDestroyView() {
        EventBus.getInstance().unregister(userInfoListener)
        EventBus.getInstance().unregister(gradeListener)
        EventBus.getInstance().unregister(starEnableListener)
        EventBus.getInstance().unregister(vipRefreshListener)
        EventBus.getInstance().unregister(courseUpdateListener)
        EventBus.getInstance().unregister(likeStateListener)
        EventBus.getInstance().unregister(recommendListener)
        super.onDestroyView()
    }

    // Maps the picture entry types 0 to 3 to their tracking events; any other value tracks
    // nothing.
    private fun trackEntrance(type: Int) {
        when (type) {
            0 -> {
                EventTracker.track("onlineWorkExplainInto")
            }
            1 -> {
                EventTracker.track("onlineExclusiveCoachInto")
            }
            2 -> {
                EventTracker.track("onlineWorkCorrectInto")
            }
            3 -> {
                EventTracker.track("onlineStartInto")
            }
        }
    }

    // Returns the host activity's page index, or 0 when it is hosted by any other activity.
    fun getStudentMainState(): Int {
        if (activity is NewStudentMainActivity) {
            val activity = activity as NewStudentMainActivity
            return activity.pageIndex
        }
        return 0
    }

    fun refreshHomeLayout() {
        // Recommended courses and teacher reports are loaded only when the stored flag is true or
        // missing.
        val isRecommondOpen = CommonConfigStore.getBoolean("is_show_recommend", true)
        // The counter is reset before any load starts, so every completion from this round counts
        // against the new total. The total counts only the loads that were really started (the
        // slideshows and the report load only while this page is shown), and is set before any
        // reply can arrive, as replies are delivered on the main thread.
        presenter.resetFinishedCount()
        // The base three are the study group, action and public service loads, which always start.
        var total = 3
        presenter.loadStudyGroups()
        presenter.loadActions()
        if (isRecommondOpen) {
            if (presenter.loadRecommendCourses()) total++
            presenter.loadTeacherReports()
            total++
        }
        presenter.loadPublicServices()
        // Clearing the timestamps forces both throttled checks to compare against the full elapsed
        // value. For example, with elapsedTime at 7000 the slideshows load, since 7000 is above
        // 5000; at 3000 they are skipped.
        lastGroupRefreshTime = 0L
        if (refreshGroupIfDue(false)) total++
        lastRecommendRefreshTime = 0L
        if (refreshRecommendIfDue(false)) total++
        presenter.setTotalCount(total)
        isDataLoaded = true
    }

    // Loads the slideshows when the page is visible and more than 5000 has passed since the last
    // load. For example, with the last load at 10000, a check at 14000 is skipped and one at 15001
    // loads. Returns whether a load started, for the counter in refreshHomeLayout.
    private fun refreshGroupIfDue(showLoading: Boolean): Boolean {
        if (isUserVisible) {
            if (TimingAlarm.elapsedTime - lastGroupRefreshTime > 5000) {
                lastGroupRefreshTime = TimingAlarm.elapsedTime
                presenter.loadSlideshows(showLoading)
                return true
            }
        }
        return false
    }

    // Like refreshGroupIfDue, but it also needs a logged-in user and uses a 60000 gap before the
    // online report loads.
    private fun refreshRecommendIfDue(showLoading: Boolean): Boolean {
        if (isUserVisible && UserPrefs.isLogin()) {
            if (TimingAlarm.elapsedTime - lastRecommendRefreshTime > 60000) {
                lastRecommendRefreshTime = TimingAlarm.elapsedTime
                presenter.loadOnlineReport(showLoading)
                return true
            }
        }
        return false
    }

    fun refreshViewState() {
        // The view delegate may be null here, in which case nothing happens.
        viewDelegate?.showHome()
    }

    override fun onPause() {
        super.onPause()
        if (viewDelegate.activityBanner.isNotNull()) {
            // Stops the banner rotation while the fragment is paused.
            viewDelegate.activityBanner?.stopTurning()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads run only when the fragment is shown and the first load has finished, so the
        // first resume does not load twice.
        if (isUserVisible && isDataLoaded) {//指当前fragment显示
            refreshGroupIfDue(true)
            refreshRecommendIfDue(true)
            if (viewDelegate.activityBanner.isNotNull()) {
                viewDelegate.activityBanner?.startTurning()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        isUserVisible = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
        // Becoming visible restarts the banner and runs the throttled reloads. Becoming hidden, or
        // any call before the first load, only stops the banner.
        if (isVisibleToUser && isDataLoaded) {
            viewDelegate?.activityBanner?.startTurning()
            refreshGroupIfDue(true)
            refreshRecommendIfDue(true)
        } else {
            viewDelegate?.activityBanner?.stopTurning()
        }
    }

    // Passing true always shows the message area and its dot. Passing false shows both only when
    // unread evaluations exist; otherwise it hides just the dot and leaves the area's visibility
    // as it was.
    fun updateSystemMsgSpot(needUpdate: Boolean) {
        if (needUpdate) {
            systemMsgLayout.visibility = View.VISIBLE
            systemMsgSpotView.visibility = View.VISIBLE
        } else {
            if (EvaluationHelper.unreadCount() > 0) {
                systemMsgSpotView.visibility = View.VISIBLE
                systemMsgLayout.visibility = View.VISIBLE
            } else {
                systemMsgSpotView.visibility = View.GONE
            }
        }
    }
}
