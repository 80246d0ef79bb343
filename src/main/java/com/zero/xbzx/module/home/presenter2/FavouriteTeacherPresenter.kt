/*
 * Drives the favourite-teacher screen: each public method sends one request through subscribe and
 * reports back to the view through a success and an error callback, which hide loading, fill
 * lists, set the switch or show messages. loadFavourList runs the favourites request and, for type
 * 1 or lower with at most five favourites, chains into loadRecommendList, which hands both lists
 * to the view in one updateTeacherList call. likeTeacher and unlikeTeacher change one item by its
 * parent and child index and post "event_like_state_update" on the EventBus for any subscriber.
 * loadAutoPushState and setAutoPush2 read and write the auto-push setting and keep the view's
 * openSwitch in step with the server.
 */
package com.zero.xbzx.module.home.presenter2

import android.annotation.SuppressLint
import com.zero.xbzx.api.MyTeacherApi
import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.view.MyLikeTeacherPresenter
import com.zero.xbzx.module.studygroup.timing.TimingAlarm

class FavouriteTeacherPresenter : BasePresenter<MyLikeTeacherPresenter, StudentActivityApi>() {
    /**
     * The StudentActivityApi built here matches the type used by the api calls below;
     * buyTeacherCard, likeTeacher and unlikeTeacher build their own Retrofit services instead.
     */
    override fun createApi(): StudentActivityApi {
        return RetrofitHelper.create(StudentActivityApi::class.java)
    }

    /**
     * The entity is not sent to the server; it is handed back to onTeacherSelected together with
     * the card string from the response.
     */
    fun buyTeacherCard(entity: ReportTeacherEntity) {
        view?.showLoading("")
        subscribe(
            RetrofitHelper.create(PayApi::class.java).getOneTeacherCard(),
            object : SuccessCallback<ResultResponse<String>> {
                override fun onSuccess(result: ResultResponse<String>) {
                    view?.hideLoading()
                    view?.onTeacherSelected(entity, result.result)
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    // Records TimingAlarm.elapsedTime in lastLoadTime before hiding loading; a
                    // null or blank message shows nothing.
                    view.lastLoadTime = TimingAlarm.elapsedTime
                    view?.hideLoading()
                    if (!message.isNullOrBlank()) view?.showMessage(message)
                }
            }
        )
    }

    /**
     * Both callbacks enable the switch, so it becomes usable whether or not the read succeeds.
     */
    fun loadAutoPushState() {
        subscribe(
            api.getAutoPush(),
            object : SuccessCallback<ResultResponse<Map<String, Any>>> {
                override fun onSuccess(result: ResultResponse<Map<String, Any>>) {
                    if (IntentUtils.isNotEmpty(result.result)) {
                        // Only a Boolean under "auto" changes the checked state; a missing key or
                        // any other value type leaves the switch as it was.
                        result.result?.get("auto").let {
                            if (it is Boolean) view?.openSwitch?.isChecked = it
                        }
                    }
                    view?.openSwitch?.isEnabled = true
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    view?.openSwitch?.isEnabled = true
                }
            })
    }

    /**
     * Example: type 1 with 3 favourites goes on to loadRecommendList; type 1 with 6 calls
     * updateTeacherList(true, list, null); type 2 with none calls updateTeacherList(false, list,
     * null) and fetches no recommendations.
     */
    fun loadFavourList(type: Int, subject: String, methodsType: String) {
        subscribe(
            api.favourListApi(type, subject, methodsType)
                .map(SubjectTextMapper),
            object : SuccessCallback<ResultResponse<ArrayList<ReportTeacherEntity>?>> {
                override fun onSuccess(result: ResultResponse<ArrayList<ReportTeacherEntity>?>) {
                    // A response not marked as success is dropped: the view gets no update and no
                    // error callback runs.
                    if (!result.isSuccess) return
                    //当执行成功的时候
                    if (type <= 1) { //当我收藏的名师总数小于等于5此时需要填充推荐的名师列表
                        // A null or empty list also triggers recommendations and is passed on as
                        // it came.
                        if (result.result.isNullOrEmpty() || result.result!!.size <= 5) {
                            loadRecommendList(result.result, subject, methodsType)
                            return
                        }
                    }
                    view?.updateTeacherList(type == 1, result.result, null)
                }
            },
            object : ErrorCallback {
                // An empty or blank message is replaced by a fixed failure text, so the user
                // always sees one.
                override fun onError(message: String?, code: ResultCode) {
                    view.hideLoading()
                    view?.onLoadFailed(code, type == 1)
                    if (message.isNullOrBlank()) view.showMessage("获取数据失败")
                    else view.showMessage(message)
                }
            }
        )
    }

    /**
     * Always asks for page 1 with the favourites' subject and sort; on success the favourites from
     * the first call and the recommendations reach the view together with the flag true, even when
     * favourites were loaded with type 0.
     */
    private fun loadRecommendList(
        result: ArrayList<ReportTeacherEntity>?,
        subject: String,
        sort: String
    ) {
        subscribe(
            api.recommendListApi(1, subject, sort)
                .map(SubjectTextFormatter),
            object : SuccessCallback<ResultResponse<ArrayList<ReportTeacherEntity>>> {
                override fun onSuccess(it: ResultResponse<ArrayList<ReportTeacherEntity>>) {
                    // Loading is closed through LoadingUtils here rather than through the view.
                    LoadingUtils.dismiss()
                    view?.updateTeacherList(true, result, it.result)
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    // Clears recommendLoadingMore so another recommendation load can start, and
                    // reports the failure with the flag true.
                    view.lastLoadTime = TimingAlarm.elapsedTime
                    view?.recommendLoadingMore = false
                    view?.onLoadFailed(code, true)
                    if (message.isNullOrBlank()) view?.showMessage("获取数据失败")
                    else view?.showMessage(message)
                }
            }
        )
    }


    //点赞
    fun likeTeacher(userName: String, parentIndex: Int, childIndex: Int) {
        // The view item changes only after the server confirms; on error it stays as it was. The
        // posted event carries the same 2 and userName with true.
        view?.showLoading("")
        subscribe(
            RetrofitHelper.create(MyTeacherApi::class.java).like(2, userName),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(response: ResultResponse<Boolean>) {
                    view?.updateFavorState(parentIndex, childIndex, true)
                    view?.hideLoading()
                    EventBus.getInstance().post(
                        BusEvent(
                            "event_like_state_update",
                            TeacherLikeStateChange(2, userName, true)
                        )
                    )
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    if (!message.isNullOrBlank()) view?.showMessage(message)
                    view?.hideLoading()
                }
            })
    }

    //反点赞
    fun unlikeTeacher(userName: String, parentIndex: Int, childIndex: Int) {
        // Mirrors likeTeacher with the state false, both in the view update and in the posted
        // event.
        view?.showLoading("")
        subscribe(
            RetrofitHelper.create(MyTeacherApi::class.java).unLike(2, userName),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(response: ResultResponse<Boolean>) {
                    view?.updateFavorState(parentIndex, childIndex, false)
                    view?.hideLoading()
                    EventBus.getInstance().post(
                        BusEvent(
                            "event_like_state_update",
                            TeacherLikeStateChange(2, userName, false)
                        )
                    )
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    if (!message.isNullOrBlank()) view?.showMessage(message)
                    view?.hideLoading()
                }
            }
        )
    }

    /**
     * A false result or an error inverts the switch's current checked state, so it flips back
     * after the change is refused; the switch is disabled while it flips so that no new request is sent.
     */
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun setAutoPush2(isChecked: Boolean) {
        view?.showLoading("")
        subscribe(
            api.setAutoPush(isChecked),
            object : SuccessCallback<ResultResponse<Boolean>> {
                override fun onSuccess(result: ResultResponse<Boolean>) {
                    view?.hideLoading()
                    // Example: the user turns the switch on, the server answers false, and the
                    // switch is set back to off.
                    if (!result.result)  view?.openSwitch?.let { it.isEnabled = false; it.isChecked = !it.isChecked; it.isEnabled = true }
                }
            },
            object : ErrorCallback {
                override fun onError(message: String?, code: ResultCode) {
                    view?.hideLoading()
                    view?.openSwitch?.let { it.isEnabled = false; it.isChecked = !it.isChecked; it.isEnabled = true }
                }
            }
        )
    }

}
