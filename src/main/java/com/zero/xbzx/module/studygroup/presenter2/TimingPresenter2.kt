/*
 * Drives a timing view. It handles likes, ending a timing session, loading the config and the
 * user's own timing room, listing other users' avatars, creating rooms and fetching room info.
 * Each call forwards its result to the view and toasts non-blank errors. Calls that show loading
 * hide it in both callbacks. loadTimingState starts two requests at once and uses one shared
 * counter to hide loading after both have returned.
 */
package com.zero.xbzx.module.studygroup.presenter2

import android.text.TextUtils
import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingConfig
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.view.TimingView

class TimingPresenter2 : BasePresenter<TimingView, TimingApi>() {
    /**
     * A failure reaches the view only as onLikeError, with no message.
     */
    fun sendLike2(avatar: String, roomId: String, type: Int) {
        request<ResultResponse<Boolean>>(api.sendLike(avatar, roomId, type), { r ->
            view.onLikeResult(r.result)
        }, { _, _ -> view.onLikeError() })

    }

    fun endTiming2(roomId: String, endType: Int, withLoading: Boolean) {
        // withLoading only decides whether the dialog is shown; hideLoading runs in both callbacks
        // either way, and withLoading is passed on to onTimingEnded.
        if (withLoading) view.showLoading("数据提交中...")
        request<ResultResponse<Boolean>>(api.endTiming(roomId), { r ->
            view.hideLoading()
            // A false result is not an error callback; endType 2 picks one failure toast and any
            // other value picks the other.
            if (r.result) {
                view.onTimingEnded(withLoading)
            } else if (endType == 2) {
                view.showToast("完成失败")
            } else {
                view.showToast("放弃失败")
            }
        }, { message, _ ->
            if (message.isNotBlank()) {
                view.showToast(message)
            }
            view.hideLoading()
        })
    }

    fun loadTimingState() {
        // Loading is hidden once both requests have finished
        var count=0
        view.showLoading("正在获取配置...")
        request<ResultResponse<TimingConfig?>>(api.getTimingConfig(), { r ->
            if (++count==2) view.hideLoading()
            // The !! relies on the isNotEmpty check just before it.
            if (IntentUtils.isNotEmpty(r.result)) view.setTimingConfig(r.result!!)
        }, { message, _ ->
            if (++count==2) view.hideLoading()
            if (message.isNotBlank()) view.showToast(message)
        })

        request<ResultResponse<TimingRoom?>>(api.getMyTiming(), { r ->
            if (++count==2) view.hideLoading()
            if (IntentUtils.isNotEmpty(r.result)) view.setMyTiming(r.result!!)
        }, { message, _ ->
            if (++count==2) view.hideLoading()
            if (message.isNotBlank()) {
                view.showToast(message)
            }
        })
    }

    /**
     * On failure the view receives an empty list; an empty successful result leaves the view
     * untouched.
     */
    fun loadOtherAvatars(studyId: String, userName: String) {
        request<ResultResponse<MutableList<TimingRoom>>>(
            RetrofitHelper.create(TimingApi::class.java).getRoomInfos(studyId, 1), { r ->
                if (IntentUtils.isNotEmpty(r.result)) {
                    // Drops entries whose username equals userName and turns null avatars into
                    // empty strings, so [me, a, b] yields the avatars of a and b.
                    val avatars = r.result!!.filter {
                        !TextUtils.equals(it.username, userName)
                    }.map {
                        it.avatar ?: ""
                    }.toMutableList()
                    view.setOtherAvatars(avatars)
                }
            }, { _, _ ->
                view.setOtherAvatars(mutableListOf())
            })

    }

    /**
     * Sends the same config request as loadTimingState, without the room lookup, so it can hide
     * loading directly.
     */
    fun loadTimingConfig() {
        view.showLoading("正在获取配置...")
        request<ResultResponse<TimingConfig?>>(api.getTimingConfig(), { r ->
            view.hideLoading()
            if (IntentUtils.isNotEmpty(r.result)) {
                view.setTimingConfig(r.result!!)
            }
        }, { message, _ ->
            view.hideLoading()
            if (message.isNotBlank()) view.showToast(message)
        })
    }

    fun createRoom(room: TimingRoom) {
        view.showLoading("创建中...")
        request<ResultResponse<TimingRoom>>(api.createTimingRoom(room), { r ->
            view.hideLoading()
            if (IntentUtils.isNotEmpty(r.result)) {
                view.setRoom(r.result)
            }
        }, { message, _ ->
            view.hideLoading()
            // A blank error message falls back to a fixed failure toast.
            if (message.isNotBlank()) {
                view.showToast(message)
            } else {
                view.showToast("创建计时失败")
            }
        })

    }

    fun loadRoomInfo(roomId: String, avatar: String) {
        view.showLoading()
        request<ResultResponse<TimingRoom?>>(api.getRoomInfo(roomId, avatar), { r ->
            view.hideLoading()
            if (IntentUtils.isNotEmpty(r.result)) {
                view.setRoomInfo(r.result!!)
            }
        }, { message, _ ->
            view.hideLoading()
            // onRoomInfoError fires on every failure, before the optional toast.
            view.onRoomInfoError()
            if (message.isNotBlank()) {
                view.showToast(message)
            }
        })
    }

    override fun createApi(): TimingApi {
        return RetrofitHelper.create(TimingApi::class.java)
    }
}
