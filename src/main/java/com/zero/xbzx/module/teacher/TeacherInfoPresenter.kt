/*
 * Drives the teacher detail screen by loading the profile and comment lists, checking for a
 * teacher card and toggling favorites. Profile and comments use the TeacherCommentApi from
 * createApi, while card and like calls build PayApi or MyTeacherApi per call. Results reach the
 * view through subscribe's success and error callbacks, and like changes are also posted on
 * EventBus.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.MyTeacherApi
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.module.chat.view.TeacherInfoView
import com.zero.xbzx.util.isValid

class TeacherInfoPresenter: BasePresenter<TeacherInfoView, TeacherCommentApi>() {

    override fun createApi(): TeacherCommentApi {
        return RetrofitHelper.create(TeacherCommentApi::class.java)
    }

    /**
     * Fetches one teacher card and hands its result to the view with the chosen entity. On error
     * it shows a toast only when a message is present.
     */
    fun checkTeacherCard(entity: ReportTeacherEntity) {
        view?.showLoading("")
        RetrofitHelper.create(PayApi::class.java).getOneTeacherCard().run {
            subscribe(this, {
                view?.hideLoading()
                view?.onTeacherSelected(entity, it.result)
            }, { s, _ ->
                view?.hideLoading()
                if (!s.isNullOrBlank()) {
                    view?.showToast(s)
                }
            })
        }
    }

    /**
     * The flag passed to showEvaluates is true only when type is 1. Failures hand the error code
     * to showLoadError.
     */
    fun loadEvaluations(type: Int, username: String) {
        api.getTeacherCommentList(type, username).run {
            subscribe(this, { response ->
                view.showEvaluates(response.result!!, type == 1)
            }, { s, code ->
                view.showLoadError(code)
            })
        }
    }

    fun loadTeacherInfo(userId: String) {
        view?.showLoading()
        // UserInfoMapper runs on the response before either callback, caching the nickname and
        // avatar locally. The view binds only when both the wrapper and its result are valid.
        api.queryTeacherAnswerInfo(userId, "").map(UserInfoMapper(userId)).run {
            subscribe(this, {
                view?.hideLoading()
                if (it.isValid() && it.result.isValid()) {
                    view?.bindTeacherInfo(it.result!!)
                } else {
                    view?.showToast("获取老师信息失败")
                }
            }, { s, code ->
                view?.hideLoading()
                if (s.isNotBlank()) {
                    view?.showToast(s)
                } else {
                    view?.showToast("获取老师信息失败")
                }
            })
        }
    }

    /**
     * On success the favor state becomes true and an event_like_state_update event carries the new
     * state. Loading is hidden on either outcome.
     */
    fun likeTeacher(userName: String) {
        view?.showLoading("")
        RetrofitHelper.create(MyTeacherApi::class.java).like(2, userName).run {
            subscribe(this, {
                view?.hideLoading()
                view?.updateFavorState(true)
                EventBus.getInstance().post(BusEvent("event_like_state_update", TeacherLikeStateChange(3, userName, true)))
            }, { s, code ->
                if (s.isNotBlank()) {
                    view?.showToast(s)
                }
                view?.hideLoading()
            })
        }
    }

    /**
     * Mirrors likeTeacher but sets the favor state and the event's flag to false.
     */
    fun unlikeTeacher(userName: String) {
        view?.showLoading("")
        RetrofitHelper.create(MyTeacherApi::class.java).unLike(2, userName).run {
            subscribe(this, {
                view?.hideLoading()
                view?.updateFavorState(false)
                EventBus.getInstance().post(BusEvent("event_like_state_update", TeacherLikeStateChange(3, userName, false)))
            }, { s, code ->
                if (s.isNotBlank()) {
                    view?.showToast(s)
                }
                view?.hideLoading()
            })
        }
    }

}
