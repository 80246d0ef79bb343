/*
 * Runs the student home screen's background requests: misc configuration, the running timing room,
 * account/VIP state, push-id validation and push registration. Each public method starts one
 * independent request through BasePresenter.subscribe and has no ordering tie to the others.
 * Results are written straight into UserPrefs, StudentPrefs and CommonPrefs. The stateless
 * callbacks are singleton objects shared across calls, while TimingRoomCallback is a class because
 * it holds the Activity it launches from. Every error callback here is empty, so failed requests
 * leave stored values unchanged. The one exception is the lexicon download, which restores its
 * code on failure.
 */
package com.zero.xbzx.module.home.presenter2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.zero.xbzx.App
import com.zero.xbzx.api.pay.PayApi
import com.zero.xbzx.api.pay.model.AccountCentral
import com.zero.xbzx.api.question.FreeQuestion
import com.zero.xbzx.api.studygroup.TimingApi
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.api.user.UserInfoApi
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.lexicon.LexiconManager
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.mvp.databind.SuccessCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.CacheUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.FileDownloader
import com.zero.xbzx.download.LogoutHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.notice.signin.SignInManager
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.home.view.NewStudentMainView
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils
import java.io.File

class StudentMainPresenter:BasePresenter<NewStudentMainView,UserInfoApi>(){

    /**
     * Sends nothing when the user is not logged in.
     */
    fun loadStudentMisc(){
        if (UserPrefs.isLogin()){
            subscribe(api.studentMisc(),object :SuccessCallback<ResultResponse<FreeQuestion>>{

                override fun onSuccess(response: ResultResponse<FreeQuestion>) {
                if(IntentUtils.isValid(response)){
                    if (IntentUtils.isValid(response.result)){
                        CommonPrefs.saveSundryConfig(response.result)
                        // The version code is always stored as 1 once a valid config arrives.
                        StudentPrefs.setVersionCode(1)
                        StudentPrefs.setLoadMiscTime(System.currentTimeMillis())
                        val list = response.result!!.methodInfos
                        // Only a non-empty method list replaces the cached SUNDRY_LIST. A null or
                        // empty list leaves the earlier cache in place.
                        list?.takeIf { it.isNotEmpty() }?.let {
                            CacheUtils.putList(Constants.SUNDRY_LIST,it)
                        }
                        val result = response.result!!
                        StudentPrefs.setOncecardVip(result.isLearnCard)
                        StudentPrefs.setStudentLotto(result.isLottery)
                        StudentPrefs.saveStudentActivity(result.remarksDesc, result.remarksTime)
                        UserPrefs.setInviteOn(result.isStudentToTeacher, result.isStudentToStudent)
                        NewStudentMainActivity.updateStar(result.isCallEnabled, result.starConfig)

                        //检测词库更新
                        val  mineCode = CommonPrefs.getLexiconCode()
                        // Download only when the server's lexicon code is higher than the stored
                        // one. The stored code is updated before the download starts and
                        // restored if the download fails.
                        if (result.lexicon > mineCode){

                            CommonPrefs.setLexiconCode(result.lexicon)
                            prepareLexicon(mineCode)
                        }
                        if (SignInManager.isSignedIn()){
                            // The server timestamp is stored only when SignInManager reports the
                            // user signed in.
                            CommonPrefs.setShowStudentHomeAskTime(response.timestamp)
                        }

                        // Empty URLs are ignored, so a blank field never clears a stored report or
                        // introduction URL.
                        if (!TextUtils.isEmpty(response.result!!.reportUrl)) {
                            CommonPrefs.setReportUrl(response.result!!.reportUrl)
                        }
                        if (!TextUtils.isEmpty(response.result.introduction)) {
                            CommonPrefs.setIntroductionUrl(response.result.introduction)
                        }
                    }
                }
                }
            },StudentMiscErrorCallback)
        }
    }

    /**
     * Downloads into lexicon.temp, so the current lexicon.dic stays usable until the download
     * completes. On success the old file is deleted, the temp file takes its name and
     * LexiconManager reloads. On failure the stored code goes back to previousCode. For example,
     * with a stored 3 and a server 5, the code drops back to 3, so the next misc load retries.
     */
    private fun prepareLexicon(previousCode: Int) {
        val dir = FileUtils.getLexiconPath(App.instance().context)
        val temp = File(dir, "lexicon.temp")
        FileDownloader.downloadLexicon(temp,{
            val oldFile = File(dir, "lexicon.dic")
            if (oldFile.exists()) {
                oldFile.delete()
            }
            temp.renameTo(File(dir, "lexicon.dic"))
            LexiconManager.getInstance().reload()
        },{
            CommonPrefs.setLexiconCode(previousCode)
        })

    }

    private object StudentMiscErrorCallback: ErrorCallback{
        override fun onError(s: String?, code: ResultCode) {
        }

    }

    @SuppressLint("CheckResult")
    fun openMyTiming(activity: Activity){
        // A TimingApi client is built on each call, and a new callback instance captures this
        // activity.
        subscribe(RetrofitHelper.create(TimingApi::class.java).myTiming,TimingRoomCallback(activity),TimingErrorCallback)
    }

    private class TimingRoomCallback(val activity: Activity):SuccessCallback<ResultResponse<TimingRoom>>{
        override fun onSuccess(response: ResultResponse<TimingRoom>) {
             // The load time is recorded on every successful response, even when no room is
             // opened.
             StudentPrefs.setLoadMyTimingTime(System.currentTimeMillis())
                if (IntentUtils.isValid(response)) {
                    // The room is opened only when its client field is 1. It is saved for
                    // TimingAlarm before NewTimeStudyActivity starts with the study id, room id
                    // and is_my_timing = true.
                    if (IntentUtils.isValid(response.result)&& response.result!!.client == 1){
                        TimingAlarm.saveTimingRoom(response.result!!)
                        val intent = Intent(activity, NewTimeStudyActivity::class.java)
                        intent.putExtra("id", response.result!!.studyId)
                        intent.putExtra("room_id", response.result!!.id)
                        intent.putExtra("is_my_timing", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }
                }

        }
    }
    private object TimingErrorCallback:ErrorCallback{
        override fun onError(s: String?, code: ResultCode) {
        }

    }

    override fun createApi(): UserInfoApi {
        return RetrofitHelper.create(UserInfoApi::class.java)
    }

    fun loadAccountAndVip(){
        // Asks for account and VIP data with the argument true.
        subscribe(RetrofitHelper.create(PayApi::class.java).queryAccountAndVip(true),VipInfoCallback,VipErrorCallback)
    }

    private object VipInfoCallback:SuccessCallback<ResultResponse<AccountCentral>>{
        override fun onSuccess(result: ResultResponse<AccountCentral>) {
            // Only a valid account updates the VIP flag. The load time and the
            // event_refresh_vip_info broadcast happen on every successful response.
            if (IntentUtils.isValid(result.result)) {
                UserPrefs.setVipUser(result.result!!.vipUser)
            }

            UserPrefs.setVipLoadTime(result.timestamp)

                EventBus.getInstance().post(BusEvent("event_refresh_vip_info"))
        }

    }
    private object VipErrorCallback:ErrorCallback{
        override fun onError(s: String?, code: ResultCode) {

        }

    }

    fun verifyJpushId(){
        subscribe(api.jpushId(),LoginValidityCallback,JpushErrorCallback)
    }

    private object LoginValidityCallback:SuccessCallback<ResultResponse<String>>{
        override fun onSuccess(response: ResultResponse<String>) {
            if (IntentUtils.isValid(response)) {
                // The push id the server holds for this login is compared with the device's JPush
                // registration id. TextUtils.equals treats two nulls as equal and one null as
                // different.
                if (!TextUtils.equals(response.result,JPushInterface.getRegistrationID(App.instance().context))) {
                    //登录信息失效，强制退出登录
                    ToastUtils.show("您的登录信息已失效，请重新登录")
                    // On a mismatch the user is logged out first. The current activity then opens
                    // the configured login screen and finishes itself. When no activity is
                    // current, only the toast and logout happen.
                    LogoutHelper.logout()
                    val currentActivity = ActivityStack.getInstance().currentActivity()
                    if (currentActivity != null) {
                        currentActivity.startActivity(Intent(currentActivity, AppConfig.getLoginActivityClass()))
                        currentActivity.finish()
                    }
                }
                }
            }

    }

    private object JpushErrorCallback:ErrorCallback{
        override fun onError(s: String?, code: ResultCode) {

        }

    }

    fun pushRegistrationInfo() {
        val userAuthApi = RetrofitHelper.create(UserAuthApi::class.java)

        // Sends the device's JPush registration id, an empty string, 1, the device model and
        // "1.0.0".
        subscribe(
            userAuthApi.putPushInfo(JPushInterface.getRegistrationID(App.instance().context),
                "", 1, Build.MODEL, "1.0.0"), PushInfoCallback, PushInfoErrorCallback)
    }

    private object PushInfoCallback: SuccessCallback<Any> {
        override fun onSuccess(result: Any?) {
            // The flag is set only after the server accepts the registration. A failed attempt
            // leaves it unchanged.
            UserPrefs.setPushJpushId(true)
        }
    }

    private object PushInfoErrorCallback : ErrorCallback {
        override fun onError(ex: String?, code: ResultCode) {
        }
    }
}
