/*
 * Runs inside the Rx map step to cache the teacher's display data as a side effect, then passes
 * the response on unchanged. With a valid result it writes an AvatarInfo row, updates
 * EvaluationHelper, detaches cached chat messages and posts a change event. Otherwise it does
 * nothing.
 */
package com.zero.xbzx.module.teacher

import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.user.model.AvatarInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.util.isValid
import io.reactivex.functions.Function

class UserInfoMapper(private val userId: String) : Function<ResultResponse<ReportTeacherEntity>, ResultResponse<ReportTeacherEntity>> {
    /**
     * Any exception from the database writes ends the Observable with an error instead of
     * returning the response.
     */
    @Throws(Exception::class)
    override fun apply(response: ResultResponse<ReportTeacherEntity>): ResultResponse<ReportTeacherEntity> {
        return cacheUserInfo(response)
    }

    // Stores the teacher's nickname and avatar locally and announces the change
    private fun cacheUserInfo(response: ResultResponse<ReportTeacherEntity>): ResultResponse<ReportTeacherEntity> {
        if (response.result.isValid()) {
            val avatarInfo = AvatarInfo()
            avatarInfo.userId = userId
            avatarInfo.userType = 2
            avatarInfo.nickname = response.result!!.nickname
            avatarInfo.userAvatar = response.result!!.avatar
            GreenDaoManager.getInstance().daoSession.avatarInfoDao.insertOrReplace(avatarInfo)
            EvaluationHelper.updateUserInfo(response.result!!.nickname, response.result!!.avatar, response.result!!.username)
            // detachAll drops in-memory study group chat message entities, so later queries reload
            // them from the database.
            GreenDaoManager.getInstance().daoSession.studyGroupChatMessageDao.detachAll()
            EventBus.getInstance().post(BusEvent("user_detail_info_change", userId))
        }
        return response
    }
}
