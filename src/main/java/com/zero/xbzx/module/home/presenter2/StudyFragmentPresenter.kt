/*
 * Drives the study home screen: a marquee of ongoing questions, the daily sign-in status and the
 * sign-in action. The request methods create their Retrofit services on the spot instead of using
 * the UserChatApi from createApi, and they report back through the optional view. loadSignInfo
 * either opens the sign-in dialog or records the sign-in time in StudentPrefs. signInWithGo
 * performs the sign-in and records that time only after every check passes. Leaving study mode
 * re-reads the sign-in status before clearing the saved ask state.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.chat.UserChatApi
import com.zero.xbzx.api.question.QuestionNoticeInfo
import com.zero.xbzx.api.question.StudentAnswerApi
import com.zero.xbzx.api.user.UserInfoApi
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.home.view.StudyFragmentView
import com.zero.xbzx.module.login.model.SignInfo
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm

class StudyFragmentPresenter : BasePresenter<StudyFragmentView, UserChatApi>() {

    override fun createApi(): UserChatApi {
        return RetrofitHelper.create(UserChatApi::class.java)
    }

    /**
     * Only sets the saved ask flag in StudentPrefs; no request is made.
     */
    fun enterStudyMode() {
        StudentPrefs.setSaveAskState(true)
    }

    fun exitStudyMode() {
        // Uses the default isReInfo = true, so a user who has not signed in sees the dialog again
        // with that flag.
        loadSignInfo()
        StudentPrefs.setSaveAskState(false)
    }

    fun loadQuestionNotices() {
        val questionApi = RetrofitHelper.create(UserInfoApi::class.java)
        request(questionApi.getQuestionUnderway(), object : SuccessCallback<ResultResponse<MutableList<QuestionNoticeInfo>>> {
            override fun onSuccess(result: ResultResponse<MutableList<QuestionNoticeInfo>>) {
                val infos = result.result
                // A null or empty list leaves the current marquee unchanged; request errors are
                // ignored as well.
                if (infos == null || infos.isEmpty()) {
                    return
                }
                // Only each notice's content text is copied, in server order; three notices give
                // three marquee strings.
                val contents = Array(infos.size) { "" }
                val size = infos.size
                for (i in 0 until size) {
                    contents[i] = infos[i].content
                }
                view?.setMarqueeContents(contents)
            }
        }, object : ErrorCallback {
            override fun onError(ex: String?, code: ResultCode?) {
            }

        })

    }

    /**
     * isReInfo 透传给签到弹窗
     */
    fun loadSignInfo(isReInfo:Boolean = true) {
        // Loading is hidden on every path before any validity check, so an early return never
        // leaves the indicator up.
        view?.showLoading("")
        request(RetrofitHelper.create(StudentAnswerApi::class.java).signinfo(), object : SuccessCallback<ResultResponse<SignInfo>> {
            override fun onSuccess(result: ResultResponse<SignInfo>) {
                view?.hideLoading()
                // An invalid response or payload returns quietly, without touching isSigned or the
                // stored sign-in time.
                if (!IntentUtils.isValid(result)){
                    return
                }
                if (!IntentUtils.isValid(result.result)){
                    return
                }
                view?.isSigned = result.result.signInfo.isSigned
                this@StudyFragmentPresenter.view?.updateCollarAskText()
                // Users who have not signed in get the dialog with the caller's isReInfo. Signed
                // users get their sign-in time saved, with the server timestamp preferred and
                // TimingAlarm.elapsedTime used when that timestamp is not valid.
                if (!result.result.signInfo.isSigned){
                    this@StudyFragmentPresenter.view?.showSignInDialog(result.result,isReInfo)
                }else {
                    if (IntentUtils.isValid(result.timestamp))
                        StudentPrefs.setSignInTime(result.timestamp)
                    else
                        StudentPrefs.setSignInTime(TimingAlarm.elapsedTime)
                }
            }
        }, object : ErrorCallback {
            override fun onError(s: String?, code: ResultCode?) {
                view?.hideLoading()
                if (!s.isNullOrBlank()) {
                    view?.showMessage(s)
                } else {
                    // Falls back to a generic load-failure text when the server gives no message.
                    view?.showMessage("获取数据失败")
                }
            }

        })
    }

    /**
     * Sends the sign-in for the stored education. Four checks must pass: valid response, valid
     * payload, valid signInfo, and isSigned true. If any check fails, the same failure text is
     * shown and nothing is saved.
     */
    fun signInWithGo() {
        view?.showLoading("")
        request(RetrofitHelper.create(StudentAnswerApi::class.java).signinfoGo(UserPrefs.getEducation()), object : SuccessCallback<ResultResponse<SignInfo>> {
            override fun onSuccess(result: ResultResponse<SignInfo>) {
                view?.hideLoading()
                if (!IntentUtils.isValid(result)){
                    view?.showMessage("签到失败")
                    return
                }
                if (!IntentUtils.isValid(result.result)){
                    view?.showMessage("签到失败")
                    return
                }
                if (!IntentUtils.isValid(result.result.signInfo)){
                    view?.showMessage("签到失败")
                    return
                }
                if (!result.result.signInfo.isSigned){
                    view?.showMessage("签到失败")
                    return
                }
                if (IntentUtils.isValid(result.timestamp))
                    StudentPrefs.setSignInTime(result.timestamp)
                else
                    StudentPrefs.setSignInTime(TimingAlarm.elapsedTime)
                // When goods equals 2, an event_refresh_vip_info event is also posted on the app
                // EventBus.
                if (result.result.goods == 2){
                    EventBus.getInstance().post(BusEvent("event_refresh_vip_info"))
                }
                // The view is marked signed directly before the success layout is shown and the
                // ask text is updated.
                view?.isSigned = true
                view?.showSuccessLayout(result.result)
                this@StudyFragmentPresenter.view?.updateCollarAskText()
            }
        }, object : ErrorCallback {
            override fun onError(s: String?, code: ResultCode?) {
                view?.hideLoading()
                if (!s.isNullOrBlank()) {
                    view?.showMessage(s)
                } else {
                    view?.showMessage("签到失败")
                }
            }

        })
    }
}
