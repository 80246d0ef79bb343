/*
 * Gathers the data for an online home screen by firing several independent requests and collecting
 * their results into one shared HomeData model. Each loader picks a logged-in or anonymous
 * endpoint where one exists, stores its result in the model, bumps a shared finished counter and
 * calls renderIfAllLoaded. That method hands the whole model to the view once the counter reaches
 * the expected total, so callers should reset the counter and set the total before starting a
 * round of loads. Some loaders take a toView flag and then push their result straight to the view
 * instead of the model. The remaining methods handle single user actions: opening a study group,
 * and liking or unliking a teacher, which report back through the view and the event bus.
 */
package com.zero.xbzx.module.home.presenter2

import android.content.Intent
import com.zero.xbzx.App
import com.zero.xbzx.api.MyTeacherApi
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroupMore
import com.zero.xbzx.api.app.mode.Action
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.api.home.OnlineReportInfo
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.api.user.model.enums.GradeValue
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.home.presenter.StudentGroupInfoActivity
import com.zero.xbzx.module.home.view.OnlineFragmentView
import com.zero.xbzx.module.online.presenter.HomeInfoData as HomeData
import com.zero.xbzx.module.login.model.UserPrefs as LoginSetting
import com.zero.xbzx.module.studygroup.presenter.StudentGroupChatActivity
import com.zero.xbzx.util.IntentUtils
import io.reactivex.functions.Function
import java.util.concurrent.atomic.AtomicInteger

class OnlinePresenter : BasePresenter<OnlineFragmentView, OnlineAPI>() {

    /**
     * One model instance is shared by every loader and is never recreated, so sections a loader
     * leaves untouched keep their values from earlier rounds.
     */
    private var model = HomeData()


    // 总共有几项数据需要拉取
    private val totalCount = AtomicInteger(5)
    // 拉取完成的项数
    private var finishedCount = AtomicInteger(0)


    /**
     * The base presenter exposes the result of this method as api, which every loader here uses
     * except the like calls.
     */
    override fun createApi(): OnlineAPI {
        return RetrofitHelper.create(OnlineAPI::class.java)
    }

    /**
     * 加载活动列表
     */
    fun loadActions() {
        // Logged-in users get a list scoped to their education value; anonymous users get the list
        // from an endpoint that takes no argument.
        val action = if (LoginSetting.isLogin()) {
            api.getActionList(LoginSetting.getEducation())
        } else {
            api.getAnonymousActionList()
        }
        request(action, object : SuccessCallback<ResultResponse<List<Action>>> {
            override fun onSuccess(t: ResultResponse<List<Action>>) {
                finishedCount.incrementAndGet()
                // Only a result that passes IntentUtils.isValid is stored; otherwise the model
                // keeps whatever actions it already held.
                if (IntentUtils.isValid(t.result)) {
                    model.setActions(filterActions(t.result))

                }
                renderIfAllLoaded()
            }

        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                // A failure still counts toward completion, so the other sections can render
                // without this one.
                finishedCount.incrementAndGet()
                renderIfAllLoaded()

                view?.hideEmptyActions()
            }

        })
    }

    /**
     * Builds a new list by type. Type 0 is kept only when its trimmed target matches one fixed
     * page address. Type 2 is kept unless its target is one of two fixed video addresses. Types
     * 12, 11 and 3 are dropped, and every other type is kept. For example, types [0 with another
     * target, 5, 12, 2 with another target] give [5, 2]. A null input gives null.
     */
    private fun filterActions(list: List<Action>?): List<Action>? {
        if (list == null) {
            return null
        }
        val ret = mutableListOf<Action>()
        list.forEach {
            when (it.type) {
                0 -> {
                    // Trimming lets targets padded with whitespace still compare equal.
                    if (it.targetUrl.trim() == "http://apigateway.example/h5/stuheart/index.html") {
                        ret.add(it)
                    }
                }
                2 -> {
                    val url = it.targetUrl.trim()
                    if (url != "http://im.example/official/about_us.mp4" && url != "http://im.example/official/study_v3.mp4") {
                        ret.add(it)
                    }
                }
                12 -> {

                }
                11, 3 -> {  // 这些类型不展示

                }
                else -> {
                    ret.add(it)
                }
            }
        }
        // Returns a read-only copy rather than the mutable builder list.
        return ret.toList()

    }
    /**
     * Used with Rx map so subjectsTxt is filled in before the success callback runs. It mutates
     * the entities in place and returns the same response object.
     */
    object  SubjectMapper: Function<ResultResponse<List<ReportTeacherEntity>>, ResultResponse<List<ReportTeacherEntity>>> {
        override fun apply(it: ResultResponse<List<ReportTeacherEntity>>): ResultResponse<List<ReportTeacherEntity>> {
            convertSubjectsToText(it)
            return it
        }

        /**
         * subjects is a comma-separated list of codes. Each code is looked up in GradeAndSubject
         * and the names are joined with "/", so "a,b" gives "NameA/NameB". Codes with no match add
         * no name (and no "/"). A null or blank subjects field leaves subjectsTxt untouched.
         */
        private fun convertSubjectsToText(it: ResultResponse<List<ReportTeacherEntity>>){
            // A null result list skips the conversion entirely. Codes from the split below are
            // passed to GradeAndSubject untrimmed.
            it.result?.forEach { it1 ->
                val subjects = it1.subjects
                if (subjects != null ) {
                    if (subjects.isNotBlank()) {
                        val ss = subjects.split(",")
                        if (ss.isNotEmpty()) {
                            val builder = StringBuilder()
                            for (i in ss.indices) {
                                val subject = GradeAndSubject.getSubject(ss[i])
                                if (subject != null) {
                                    if (builder.isNotEmpty()) {
                                        builder.append("/")
                                    }
                                    builder.append(subject.name)
                                }
                            }
                            it1.subjectsTxt = builder.toString()
                        }
                    }
                }

            }

        }

    }

    /**
     * 加载教师风采
     */
    fun loadTeacherReports() {
        // The initializer refers to the api property, not this local, because a Kotlin local is
        // not in scope inside its own initializer.
        val api = if (LoginSetting.isLogin()) {
            api.getTeacherReports().map(SubjectMapper)
        } else {
            api.getAnonymousTeacherReports().map(SubjectMapper)
        }
        request(api, object : SuccessCallback<ResultResponse<List<ReportTeacherEntity>>> {
            override fun onSuccess(t: ResultResponse<List<ReportTeacherEntity>>) {
                finishedCount.incrementAndGet()
                // The result is stored even when it is null, replacing any earlier teacher
                // reports.
                model.setTeacherReports(t.result)
                renderIfAllLoaded()
            }

        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                finishedCount.incrementAndGet()
                renderIfAllLoaded()
            }

        })
    }

    /**
     * 加载推荐课程; false when no request was made (no valid grade)
     */
    fun loadRecommendCourses(): Boolean {
        val grade = LoginSetting.getEducation()
        // The first three characters of the education value are taken as the grade code, so the
        // value must be longer than three characters.
        if (grade != null && grade.length > 3) {
            val g = GradeValue.getGrade(grade.substring(0, 3))
            if (IntentUtils.isValid(g)) {
                val api = if (LoginSetting.isLogin()) {
                    api.getRecommendCourses(g.value, 1, "0")
                } else {
                    api.getAnonymousRecommendCourses(g.value, 1, "0")
                }
                request(api, object : SuccessCallback<ResultResponse<List<Course>>> {
                    override fun onSuccess(t: ResultResponse<List<Course>>) {
                        finishedCount.incrementAndGet()
                        // A null or empty result leaves the model's courses unchanged, but the
                        // loader still counts as finished.
                        if (!t.result.isNullOrEmpty()) {
                            // With more than two courses, two distinct random indices are drawn.
                            // For example, with five courses max is 4, and draws of 3, 3, 1 give
                            // picked [3, 1]. The list is then built in draw order. The loop always
                            // ends because at least three indices are available.
                            if (t.result.size > 2) {
                                // 随机挑选两门不同的课程
                                val min = 0
                                val max = t.result.size - 1
                                val picked = ArrayList<Int>()
                                while (picked.size < 2) {
                                    val random = (min..max).random()
                                    if (random !in picked) {
                                        picked.add(random)
                                    }
                                }
                                val list = mutableListOf<Course>()
                                picked.forEach { i ->
                                    list.add(t.result[i])
                                }
                                model.setRecommendCourses(list)
                            } else {
                                // One or two courses are stored as they are.
                                model.setRecommendCourses(t.result)

                            }
                        }
                        renderIfAllLoaded()
                    }

                }, object : ErrorCallback {
                    override fun onError(message: String, code: ResultCode) {
                        handleError(message, code)
                    }

                    private fun handleError(message: String, code: ResultCode) {
                        finishedCount.incrementAndGet()
                        renderIfAllLoaded()
                        view?.hideEmptyCourses()
                    }

                })
                // True means a completion, success or error, will later bump finishedCount. False
                // means none will, which the caller can use when sizing the total.
                return true
            }
        }
        return false
    }

    /**
     * Called after every completion. When the view is detached, the bind is skipped for that call.
     */
    private fun renderIfAllLoaded() {
        if (finishedCount.get() >= totalCount.get()) {
            view?.bindHomeData(model)
        }
    }

    /**
     * Must equal the number of loaders that will actually complete in this round.
     */
    fun setTotalCount(size: Int) {
        // See resetFinishedCount: the counter and the total are set independently, so both need
        // setting before a new round.
        totalCount.set(size)
    }

    /**
     * 加载轮播图
     */
    fun loadSlideshows(toView: Boolean) {
        val api = if (LoginSetting.isLogin()) {
            // Both branches pass the education value; only the endpoint differs between logged-in
            // and anonymous users.
            api.slideshowApi(LoginSetting.getEducation())
        } else {
            api.slideshowMous(LoginSetting.getEducation())
        }
        request(api, object : SuccessCallback<ResultResponse<List<RecommendInfo>>> {
            override fun onSuccess(t: ResultResponse<List<RecommendInfo>>) {
                // The counter increments on success in both modes, even though only the model path
                // then calls renderIfAllLoaded.
                finishedCount.incrementAndGet()
                if (!t.result.isNullOrEmpty()) {
                    // With toView, the slides go straight to the view as study plans and the model
                    // is left untouched.
                    if (toView) {
                        view?.showStudyPlans(t.result)
                    } else {
                        model.setSlideshows(t.result)
                        renderIfAllLoaded()
                    }
                } else {
                    if (toView) {
                        view?.hideEmptyStudyPlans()
                    } else {
                        renderIfAllLoaded()
                    }
                }
            }

        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                // On error, the counter is bumped only in model mode. hideEmptyStudyPlans runs in
                // both modes.
                if (!toView){
                    finishedCount.incrementAndGet()
                    renderIfAllLoaded()
                }
                view?.hideEmptyStudyPlans()
            }

        })
    }

    /**
     * 加载在线报告
     */
    fun loadOnlineReport(toView: Boolean) {
        // The same endpoint serves both logged-in and anonymous users here.
        request(api.getOnlineReport(), object : SuccessCallback<ResultResponse<OnlineReportInfo>> {
            override fun onSuccess(t: ResultResponse<OnlineReportInfo>) {
                // The counter increments in both modes; only the model path renders.
                finishedCount.incrementAndGet()
                if (toView) {
                    view?.showReport(t.result)
                } else {
                    model.setOnlineReport(t.result)
                    renderIfAllLoaded()
                }

            }

        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                // Unlike loadSlideshows, an error bumps the counter even in toView mode, though it
                // renders only in model mode.
                finishedCount.incrementAndGet()
                if (!toView){
                    renderIfAllLoaded()
                }
            }

        })
    }

    /**
     * 获取公益服务
     */
    fun loadPublicServices() {
        request(api.getPublicServices(), object : SuccessCallback<ResultResponse<List<PublicServiceConfig>>> {
            override fun onSuccess(t: ResultResponse<List<PublicServiceConfig>>) {
                finishedCount.incrementAndGet()
                // The model is updated first, so a render this call triggers includes the services.
                model.setPublicServices(t.result)
                renderIfAllLoaded()

            }
        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                // A failure still counts, so the remaining sections can render.
                finishedCount.incrementAndGet()
                renderIfAllLoaded()
            }
        })
    }

    /**
     * 获取学习小组信息，已加入则进入群聊页面，否则进入小组介绍页面
     */
    fun openStudyGroup(studyId: String) {
        // The loading state is shown with empty text and is hidden on both success and error.
        view?.showLoading("")
        request(api.myGroupMoreById(studyId), object : SuccessCallback<ResultResponse<StudyGroupMore>> {
            override fun onSuccess(t: ResultResponse<StudyGroupMore>) {
                view?.hideLoading()
                // A null result only hides the loading state and opens nothing.
                t.result?.let {
                    // A group the user has not joined opens the info page with joinOrQuit set to
                    // true. A joined group opens the chat page with the whole studyGroup object.
                    if (!it.isJoin) {
                        val intent =
                            Intent(App.instance().context, StudentGroupInfoActivity::class.java).apply {
                                putExtra("studyId", it.studyGroup.studyId)
                                putExtra("joinOrQuit", true)
                                // The activity is started from the application context, not an
                                // activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("is_student_guide", false)
                            }
                        App.instance().context.startActivity(intent)
                    } else {
                        val intent =
                            Intent(App.instance().context, StudentGroupChatActivity::class.java).apply {
                                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                putExtra("is_student_guide", false)
                                putExtra(StudentGroupChatActivity.EXTRA_STUDY_GROUP, it.studyGroup)
                                putExtra(StudentGroupChatActivity.EXTRA_FLAG, false)
                            }
                        App.instance().context.startActivity(intent)

                    }
                }
            }
        }, object : ErrorCallback {
            override fun onError(message: String, code: ResultCode) {
                handleError(message, code)
            }

            private fun handleError(message: String, code: ResultCode) {
                view?.hideLoading()
                // An empty message only clears the loading state and shows no toast.
                if (message.isNullOrEmpty()) {
                    return
                }
                view?.showMessage(message)
            }
        })
    }

    /**
     * 喜欢某位教师
     */
    fun likeTeacher(userName: String, position: Int) {
        // A MyTeacherApi proxy is created for each call here instead of using the presenter's api.
        view?.showLoading("")
        request(
            RetrofitHelper.create(MyTeacherApi::class.java).like(2, userName),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(t: ResultResponse<Boolean>) {
                    // The item at this position is updated first. Then a like-state event is
                    // posted so other screens listening on the bus can sync the same teacher.
                    view?.updateFavor(position, true)
                    EventBus.getInstance().post(
                        BusEvent(
                            "event_like_state_update",
                            TeacherLikeStateChange(
                                1,
                                userName,
                                true
                            )
                        )
                    )
                    view?.hideLoading()
                }

            },
            object : ErrorCallback {
                override fun onError(message: String, code: ResultCode) {
                    handleError(message, code)
                }

                private fun handleError(message: String, code: ResultCode) {
                    // A blank error message is not shown; the loading state is cleared either way.
                    if (!message.isBlank()) {
                        view?.showMessage(message)
                    }
                    view?.hideLoading()
                }

            })
    }

    /**
     * 取消喜欢某位教师
     */
    fun unlikeTeacher(userName: String, position: Int) {
        view?.showLoading("")
        request(
            RetrofitHelper.create(MyTeacherApi::class.java).unLike(2, userName),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(t: ResultResponse<Boolean>) {
                    // Mirrors likeTeacher, with false for both the list item and the posted state.
                    view?.updateFavor(position, false)
                    EventBus.getInstance().post(
                        BusEvent(
                            "event_like_state_update",
                            TeacherLikeStateChange(
                                1,
                                userName,
                                false
                            )
                        )
                    )
                    view?.hideLoading()
                }

            },
            object : ErrorCallback {
                override fun onError(message: String, code: ResultCode) {
                    handleError(message, code)
                }

                private fun handleError(message: String, code: ResultCode) {
                    if (!message.isBlank()) {
                        view?.showMessage(message)
                    }
                    view?.hideLoading()
                }
            })
    }

    fun resetFinishedCount() {
        // Should run before a new round. Otherwise a counter left at or above the total from the
        // previous round makes the first completion bind a half-loaded model.
        finishedCount.set(0)
    }

    /**
     * Study groups come back as Action items and pass through the same filterActions rules as
     * activities.
     */
    fun loadStudyGroups() {
        request(
            api.getStudyGroups(),
            object : SuccessCallback<ResultResponse<List<Action>>> {
                override fun onSuccess(t: ResultResponse<List<Action>>) {
                    // A null or empty list leaves the model's study groups unchanged.
                    t.result?.let {
                        if (it.isNotEmpty()) {
                            model.setStudyGroups(filterActions(t.result))
                        }
                    }
                    // The counter is bumped after the model update, so a render this call triggers
                    // includes the groups.
                    finishedCount.incrementAndGet()
                    renderIfAllLoaded()
                }
            },
            object : ErrorCallback {
                override fun onError(message: String, code: ResultCode) {
                    handleError(message, code)
                }

                private fun handleError(message: String, code: ResultCode) {
                    // Unlike most other loaders here, a failure shows a non-blank message before
                    // counting as finished.
                    if (!message.isBlank()) {
                        view?.showMessage(message)
                    }
                    finishedCount.incrementAndGet()
                    renderIfAllLoaded()
                }

            })
    }
}
