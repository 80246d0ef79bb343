/*
 * Loads a study group's month results and paged day results into its delegate, and posts a sign
 * message. A successful post is stored through ChatMessageManager and the GreenDao chat message
 * table. The matching local study group then gets a new update time, and an inform_group_update
 * event is posted. Day loads pass the view a first-page flag on both success and failure.
 */
package com.zero.xbzx.module.studygroup.presenter2

import com.zero.xbzx.api.chat.model.message.StudyGroupChatMessage
import com.zero.xbzx.api.studygroup.ClearWorkApi
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.greendao.gen.StudyGroupDao
import com.zero.xbzx.module.evaluation.manager.ChatMessageManager
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.view.ClearWorkDelegate

class ClearWorkPresenter : BasePresenter<ClearWorkDelegate, ClearWorkApi>() {

    fun loadMonthResult(month: String, studyId: String) {
        // Month results reach the view only when non-empty, and failures are ignored, so the view
        // keeps whatever it showed before.
        request(api.getSingMonthResult(month, studyId), { response ->
            if (!response.result.isNullOrEmpty()) {
                view.setMonthResult(response.result)
            }
        }, { _, _ -> })

    }

    fun loadDayResults(studyId: String, day: String, page: Int) {
        request(api.getDayResult(day, page, studyId), { r ->
            view.hideLoading()
            // The flag is true only for page 1, so page 1 gives true and page 3 gives false. The
            // failure path passes the same flag with the error code.
            view.setDayResults(r.result, page == 1)
        }, { message, code ->
            view.hideLoading()
            if (message.isNotBlank()) view.showToast(message)
            view.finishLoading(page == 1, code)
        })
    }

    override fun createApi(): ClearWorkApi {
        return RetrofitHelper.create(ClearWorkApi::class.java)
    }

    // Refreshes the group's update time so group lists re-sort, then notifies listeners
    private fun touchStudyGroup(studyId: String) {
        val studyGroupDao = GreenDaoManager.getInstance().daoSession.studyGroupDao
        val group = GreenDaoManager.getInstance().daoSession
            .studyGroupDao
            .queryBuilder()
            .where(StudyGroupDao.Properties.StudyId.eq(studyId))
            .unique()
        // An unknown studyId finds no group, and then nothing is saved or posted.
        if (group != null) {
            group.updateTime = System.currentTimeMillis()
            studyGroupDao.insertOrReplace(group)
            EventBus.getInstance().post(BusEvent("inform_group_update"))
        }
    }

    fun sendSign(studyId: String, content: String) {
        // The sign carries the current user's avatar and nickname from UserPrefs along with the
        // group id and text.
        val params = mapOf(
            "avatar" to UserPrefs.getAvatar(),
            "nickname" to UserPrefs.getNickname(),
            "studyId" to studyId,
            "content" to content
        )

        view.showLoading("数据发送中...")
        request<ResultResponse<StudyGroupChatMessage>>(api.sendWorkSign(params), { r ->
            view.hideLoading()
            view.onSignSuccess()
            val message: StudyGroupChatMessage = r.result
            ChatMessageManager.getInstance().saveMessage(message)
            GreenDaoManager.getInstance().daoSession.studyGroupChatMessageDao.insertOrReplace(
                message
            )
            // The group is looked up by the studyId in the server's returned message, not by the
            // argument.
            touchStudyGroup(message.studyId)
        }, { message, _ ->
            if (message.isNotBlank()) {
                view.showToast(message)
            }
            view.hideLoading()
        })
    }
}
