/*
 * Fetches the user's study groups (AoGroup) from the chat API, stores them in the local GreenDAO
 * store and hands them to the NewStudyListPresenter view. Each request goes through
 * BasePresenter.subscribe with a success and an error callback. An RxJava map step runs before the
 * success callback, so each fetched list is prepared and written in one transaction before the
 * view sees it. syncAoGroups gets a page and reports the newest update time. loadStudentGroupList
 * saves the refreshed list, then reads groups back through EvaluationHelper.loadGroups, with the
 * limit widened by the stored type-3 rows.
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
import com.zero.xbzx.module.home.view.NewStudyListPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.functions.Function
import java.util.ArrayList

class GroupListPresenter:BasePresenter<NewStudyListPresenter,UserChatApi>(){

     /**
      * Requests a page with l1 and a fixed 0. The view is checked only when the request starts.
      * For example, with b = 100 and groups updated at 90, 150 and 120, the view gets
      * loadNextPage(150, 3). An empty list keeps b and reports size 0.
      */
     fun syncAoGroups(l1: Long,b:Long){
        if (view != null) {
            subscribe(api.getAoGroups(l1,0).map(AoGroupMapper),object : SuccessCallback<List<AoGroup>> {
                override fun onSuccess(result: List<AoGroup>?) {
                if (result != null) {
                    var lastUpdateTime = b
                    for (aoGroup in result) {
                        if (aoGroup.updateTime > lastUpdateTime) {
                            lastUpdateTime = aoGroup.updateTime
                        }
                    }

                    view!!.loadNextPage(lastUpdateTime, result.size)

                } else {
                    view!!.finishRefresh()
                }
                }

            },object : ErrorCallback {
                override fun onError(ex: String?, code: ResultCode) {
                    // A null or empty message skips the toast, but finishRefresh still ends the
                    // refresh.
                    if (!TextUtils.isEmpty(ex)) {
                        view!!.showToast(ex)
                    }
                    view!!.finishRefresh()
                }
            })
        }

    }
    /**
     * Shared by every syncAoGroups call. It runs EvaluationHelper.prepareGroup on each group, then
     * insertOrReplaceInTx stores the whole batch in one transaction. It returns the same list, or
     * an empty list when the response carries no result.
     */
    private object AoGroupMapper:Function<ResultResponse<List<AoGroup>>, List<AoGroup>> {
        override fun apply(listResultResponse: ResultResponse<List<AoGroup>>): List<AoGroup> {
            if (listResultResponse.result != null) {
                val groups = listResultResponse.result!!

                val session = GreenDaoManager.getInstance().daoSession
                val dao = session.aoGroupDao
                for (aoGroup in groups!!){
                    EvaluationHelper.prepareGroup(dao, aoGroup)
                }

                dao.insertOrReplaceInTx(groups)
                return groups
            }

            return ArrayList()

        }

    }
    /**
     * Builds the Retrofit client that BasePresenter exposes as `api` to the requests in this
     * class.
     */
    override fun createApi(): UserChatApi {
            return RetrofitHelper.create(UserChatApi::class.java)
        }




    fun loadStudentGroupList(){
        if (view != null){
            subscribe(api.getStudentGroupList(1, 0).map(object :
                Function<ResultResponse<List<AoGroup>>, List<AoGroup>> {
                override fun apply(response: ResultResponse<List<AoGroup>>): List<AoGroup> {
                        // An empty or missing result skips the save, but the list is still read
                        // back below.
                        if (response.result != null && response.result!!.isNotEmpty()) {
                            //更新
                            val list = response.result

                            val session = GreenDaoManager.getInstance().daoSession
                            val dao = session.aoGroupDao

                            run {
                                var i = 0
                                val len = list!!.size
                                while (i < len) {
                                    EvaluationHelper.prepareGroup(dao, list[i])
                                    i++
                                }
                            }

                            dao.insertOrReplaceInTx(list)
                        }
                        val session = GreenDaoManager.getInstance().daoSession
                        val dao = session.aoGroupDao
                        //数据库取出的条目
                        val count = dao.queryBuilder().where(AoGroupDao.Properties.Type.eq(3)).buildCount().count()
                        val init = view!!.pageSize
                        val limit = (if (count > 0) init + count else init.toLong()).toInt()
                        return EvaluationHelper.loadGroups(0L,limit)
                }

            }), object :
                SuccessCallback<List<AoGroup>> {
                override fun onSuccess(result: List<AoGroup>?) {
                    // The loading time is recorded before the view is told, and only on success.
                    UserPrefs.setLoadingAnswerTime(System.currentTimeMillis())
                    view?.onGroupsRefreshed(result)

                }
            },object : ErrorCallback {
                // Ends the load-more state even though this request is a refresh. It then shows
                // the server message, or a fixed failure text when the message is blank.
                override fun onError(ex: String?, code: ResultCode) {
                    view?.finishLoadMore()
                    if (!ex.isNullOrBlank()){
                       view?.showToast(ex)
                    }else{
                        view?.showToast("获取数据失败")
                    }
                }

            })
        }
    }
    /**
     * On success the group is removed from the IM group cache, which deletes its stored row and
     * tells the list (NewStudyListPresenter.dataListener) to drop it.
     */
    fun deleteGroup(group: AoGroup){
        // The loading indicator is hidden on both paths below, so it never outlives the request.
        view?.showLoading("")
            subscribe(api.deleteQuestion(group.groupId), object : SuccessCallback<ResultResponse<Boolean>> {
                        override fun onSuccess(response: ResultResponse<Boolean>) {
                            view?.hideLoading()
                            // A false result keeps the group in the cache and only shows the
                            // failure toast.
                            if (response.result!!) {
                                IMProvider.getInstance().getGroupCache().remove(group.groupId)
                            } else {
                                view!!.showToast("删除问题失败!")
                            }
                        }

                    }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode) {
                view?.hideLoading()
                if (!ex.isNullOrBlank()) {
                    view!!.showToast(ex)
                } else {
                    view!!.showToast("删除问题失败!")
                }
            }
                })

    }
    }
