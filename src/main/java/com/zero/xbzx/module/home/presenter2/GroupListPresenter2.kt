/*
 * Fetches question groups from the chat API, writes them into the local GreenDao group table and
 * hands the result to the bound view. loadStudentGroups refreshes the stored rows from the student
 * group list, then reads a page back from the database through EvaluationHelper. loadGroups pages
 * by time and reports the largest update time seen, so the view can ask for the next page.
 * deleteQuestion2 deletes a group on the server, then drops its unread entry and its local row.
 * Every request goes through subscribe with a success callback and an error callback that act on
 * the view.
 */
package com.zero.xbzx.module.home.presenter2

import android.text.TextUtils
import com.zero.xbzx.api.chat.UserChatApi
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.greendao.gen.AoGroupDao
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.home.view.StudyAskGroupPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.functions.Function

class GroupListPresenter2 : BasePresenter<StudyAskGroupPresenter, UserChatApi>() {

    /**
     * The list shown comes from the database, not from the response; groupType only filters the
     * local read, while the request itself always uses the fixed arguments 1 and 1.
     */
    fun loadStudentGroups(groupType: Int) {
        if (view == null) {
            return
        }
        subscribe(
            api.getStudentGroupList(1, 1).map {
                // Each group passes through EvaluationHelper.saveAoGroup before one batch
                // insertOrReplaceInTx; a null or empty result skips writing, but the database is
                // still read below.
                if (it.result != null && it.result!!.isNotEmpty()) {
                    val newList = it.result
                    val aoGroupDao = GreenDaoManager.getInstance().daoSession.aoGroupDao
                    newList.forEach { group ->
                        EvaluationHelper.saveAoGroup(aoGroupDao, group)
                    }
                    aoGroupDao.insertOrReplaceInTx(newList)
                }
                val daoSession = GreenDaoManager.getInstance().daoSession
                // Stored type 3 groups widen the page: with a view pageSize of 20 and 5 such rows,
                // 25 rows are loaded from offset 0. Both branches call loadGroups the same way,
                // and only pageSize differs.
                val count = daoSession.aoGroupDao.queryBuilder()
                    .where(AoGroupDao.Properties.Type.eq(3))
                    .buildCount().count()
                var pageSize = view.pageSize
                val list: MutableList<AoGroup> = if (count > 0) {
                    pageSize += count.toInt()
                    EvaluationHelper.loadGroups(0, pageSize, groupType)
                } else {
                    EvaluationHelper.loadGroups(0, pageSize, groupType)
                }
                list
            },
            object : SuccessCallback<MutableList<AoGroup>?> {
                override fun onSuccess(result: MutableList<AoGroup>?) {
                    // The loading time is recorded only after a successful load.
                    UserPrefs.setLoadingAnswerTime(System.currentTimeMillis())
                    view?.showGroups(result)
                }
            },
            object : ErrorCallback {
                // Stops load-more and shows the server message, or the default failure text when
                // that message is null or blank.
                override fun onError(code: String?, errorCode: ResultCode) {
                    view?.stopLoadingMore()
                    if (!code.isNullOrBlank()) {
                        view?.showToast(code)
                    } else {
                        view?.showToast("获取数据失败")
                    }
                }
            })
    }

    /**
     * lastTime and currSize go to the request, and lastSize seeds the maximum. With lastSize 100
     * and groups updated at 90 and 150, the view gets setNextPageData(150, 2); if no group is
     * newer, lastSize is passed back unchanged.
     */
    fun loadGroups(lastTime: Long, lastSize: Long, currSize: Int) {
        if (view != null) {
            subscribe(
                api.getAoGroups(lastTime, currSize).map(AoGroupMapper),
                object : SuccessCallback<List<AoGroup>?> {
                    override fun onSuccess(result: List<AoGroup>?) {
                        result?.let { list: List<AoGroup> ->
                            var maxTime = lastSize
                            for (group in list) {
                                if (group.getUpdateTime() > maxTime) {
                                    maxTime = group.getUpdateTime()
                                }
                            }
                            view.setNextPageData(maxTime, list.size)
                        } ?: run {
                            // A null result only stops the refresh indicator, and no page data is
                            // set.
                            view.stopRefreshing()
                        }
                    }
                },
                object : ErrorCallback {
                    override fun onError(code: String?, errorCode: ResultCode) {
                        if (!TextUtils.isEmpty(code)) {
                            view.showToast(code)
                        }
                        // The refresh indicator is stopped on every error, whether or not a
                        // message was shown.
                        view.stopRefreshing()
                    }
                }
            )
        }
    }

    /**
     * The loading indicator shown here is hidden in both the success callback and the error
     * callback.
     */
    fun deleteQuestion2(group: AoGroup) {
        view?.showLoading("")
        subscribe(
            api.deleteQuestion(group.groupId),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(result: ResultResponse<Boolean>?) {
                    view?.hideLoading()
                    // On success the unread entry for this group is cleared and the local group
                    // row is deleted.
                    if (result!!.result) {
                        val provider = IMProvider.getInstance()
                        provider.unreadMap.remove(group.getGroupId())
                        GreenDaoManager.getInstance().daoSession.aoGroupDao.delete(group)
                    } else {
                        view.showToast("删除问题失败!")
                    }
                }
            },
            object : ErrorCallback {
                override fun onError(code: String?, errorCode: ResultCode) {
                    view?.hideLoading()
                    if (!code.isNullOrBlank()) {
                        view.showToast(code)
                    } else {
                        view.showToast("删除问题失败!")
                    }
                }
            })
    }

    /**
     * Builds the Retrofit UserChatApi that api uses for each request in this presenter.
     */
    override fun createApi(): UserChatApi {
        return RetrofitHelper.create(UserChatApi::class.java)
    }

    // Stores the fetched groups in the local database before passing them on.
    private object AoGroupMapper : Function<ResultResponse<List<AoGroup>>, List<AoGroup>> {
        /**
         * A null result becomes an empty list, so the success callback gets a list. Otherwise the
         * rows are saved the same way as in loadStudentGroups.
         */
        override fun apply(listResultResponse: ResultResponse<List<AoGroup>>): List<AoGroup> {
            val groups = listResultResponse.result
            if (groups != null) {
                val aoGroupDao = GreenDaoManager.getInstance().daoSession.aoGroupDao
                groups.forEach {
                    EvaluationHelper.saveAoGroup(aoGroupDao, it)
                }
                aoGroupDao.insertOrReplaceInTx(groups)
                return groups
            }
            return arrayListOf()
        }

    }

}
