/*
 * Loads the together-study home data from three independent requests and hands it to the view only
 * once enough replies are in. Topics, slideshow items and the first group page write into one
 * shared ActivityDataHolder and raise a shared reply counter. notifyIfReady compares that counter
 * with three for a full load (bindData) or with two for a refresh of topics and slideshow
 * (refreshTop). Callers must call resetCompletedCount before each round. Joining a group and
 * opening a group's details are separate one-shot requests that only show loading, then the result
 * or a message.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.activity.mode.StudyGroupMore
import com.zero.xbzx.api.task.Topic
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.home.view.TogetherStudyFragmentPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class StudyActivityPresenter : BasePresenter<TogetherStudyFragmentPresenter, StudentActivityApi>() {

    override fun createApi(): StudentActivityApi {
        return RetrofitHelper.create(StudentActivityApi::class.java)
    }

    /**
     * Replies a full load needs: topics, slideshow and the first group-list page (canLoadMore ==
     * 1). Example: after resetCompletedCount, the third of those replies brings completedCount to
     * 3 and triggers bindData.
     */
    private val expectedCount = AtomicInteger(3)
    /**
     * Reply counter shared by both kinds of round and raised by successes and failures alike. Only
     * resetCompletedCount clears it, so a round started without a reset may hit its threshold on
     * its first reply.
     */
    private var completedCount = AtomicInteger()
    /**
     * Threshold for a refresh round, which reissues only topics and slideshow with isRefresh =
     * true. Example: after a reset, topics brings the count to 1 (1 < 2), and slideshow brings it
     * to 2 and calls refreshTop.
     */
    private val requestsCount = AtomicInteger(2)
    /**
     * Set to true by any failed topics or slideshow request and passed to refreshTop; only
     * setLoadFailed sets it back.
     */
    private var loadFailed = false
    /**
     * The same holder is reused across rounds, so a failed request leaves the previous round's
     * list in place.
     */
    private val dataCache = ActivityDataHolder()

    fun resetCompletedCount() {
        completedCount.set(0)
    }

    /**
     * Shows loading, then hands the joined group to the view; on error a message appears only when
     * the server sent non-blank text.
     */
    fun joinStudyGroup(studyGroupId: String) {
        view?.showLoading("")
        request(api.studentJoinGroupNew(studyGroupId), object : SuccessCallback<ResultResponse<StudyGroup>> {
            override fun onSuccess(result: ResultResponse<StudyGroup>) {
                view?.hideLoading()
                view?.joinGroup(result.result)
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                view?.hideLoading()
                if (!ex.isNullOrBlank())
                    view?.showMessage(ex)
            }
        })
    }

    fun loadGroupDetail(studyId: String) {
        view?.showLoading("")
        request(api.myGroupMoreById(studyId), object : SuccessCallback<ResultResponse<StudyGroupMore>> {
            override fun onSuccess(result: ResultResponse<StudyGroupMore>) {
                view?.hideLoading()
                view?.openGroup(result.result)
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                if (!ex.isNullOrBlank()) {
                    view?.showMessage(ex)
                }
                view?.hideLoading()
            }

        })
    }

    fun setLoadFailed(loadFailed: Boolean) {
        this.loadFailed = loadFailed
    }

    fun loadRecommendTopics(education: String, isRefresh: Boolean = false) {
        // Logged-in users get topics for the passed education, anonymous users get the general
        // recommendation list; both requests ask for page 1.
        val observable = if (UserPrefs.isLogin()) {
            api.getRecommendTopics(education, 1)
        } else {
            api.recommendApi(1)
        }
        request(observable, object : SuccessCallback<ResultResponse<List<Topic>>> {
            override fun onSuccess(result: ResultResponse<List<Topic>>) {
                completedCount.set(completedCount.get() + 1)
                dataCache.topics = result.result
                notifyIfReady(isRefresh)
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                setLoadFailed(true)
                // A failure still counts as a reply, so the round can complete and show whatever
                // the other requests returned.
                completedCount.set(completedCount.get() + 1)
                notifyIfReady(isRefresh)
            }
        })
    }

    // 所有请求都返回后才刷新界面
    private fun notifyIfReady(isRefresh: Boolean = false) {
        // A refresh round waits for its two requests (topics, slideshow), a full load for three.
        // Because the check is >=, every later reply also notifies the view, until the count is reset.
        if (completedCount.get() >= (if (isRefresh) requestsCount else expectedCount).get()) {
            view.hideLoading()
            if (!isRefresh) {
                view?.bindData(dataCache)
            } else {
                view.refreshTop(dataCache, loadFailed)
            }
        }
    }

    fun loadSlideshow(isRefresh: Boolean = false) {
        val observable = if (UserPrefs.isLogin()) {
            // The education here comes from UserPrefs, not from a parameter as in
            // loadRecommendTopics.
            api.slideshowApi(UserPrefs.getEducation())
        } else {
            api.slideshowMous(UserPrefs.getEducation())
        }
        request(observable, object : SuccessCallback<ResultResponse<ArrayList<RecommendInfo>>> {
            override fun onSuccess(result: ResultResponse<ArrayList<RecommendInfo>>) {
                completedCount.set(completedCount.get() + 1)
                dataCache.recommendList = result.result
                notifyIfReady(isRefresh)
                dataCache.recommendList = result.result
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                setLoadFailed(true)
                completedCount.set(completedCount.get() + 1)
                notifyIfReady(isRefresh)
            }
        })
    }

    fun loadGroupList(canLoadMore: Int) {
        val observable = if (UserPrefs.isLogin()) {
            api.groupList(UserPrefs.getEducation(), 0, canLoadMore)
        } else {
            api.recommendGroupList(UserPrefs.getEducation(), 0, canLoadMore)
        }
        request(observable, object : SuccessCallback<ResultResponse<ArrayList<StudyGroup>>> {
            override fun onSuccess(result: ResultResponse<ArrayList<StudyGroup>>) {
                // The joined groups are kept where the 消息 tab reads them, and it is told.
                val joined = result.result.orEmpty().filter { it.isJoin }
                if (joined.isNotEmpty()) {
                    GreenDaoManager.getInstance().daoSession.studyGroupDao.insertOrReplaceInTx(joined)
                    EventBus.getInstance().post(BusEvent("inform_group_update"))
                }
                // canLoadMore == 1 marks the initial page, which counts toward the three-reply
                // full load; any other value means a later page that is appended directly and not
                // counted.
                if (canLoadMore == 1) {
                    completedCount.set(completedCount.get() + 1)
                    dataCache.studyGroups = result.result
                    // Called without isRefresh, so this reply is always checked against the
                    // full-load threshold of three.
                    notifyIfReady()
                } else {
                    view?.appendData(result.result)
                }
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
                // Failures on appended pages are dropped without any message to the view.
                if (canLoadMore == 1) {
                    completedCount.set(completedCount.get() + 1)
                    notifyIfReady()
                }
            }
        })
    }
}
