/*
 * Runs the student home screen: a ViewPager with pages 0 to 4 switched by bottom tab views, plus
 * app-wide hooks for calls, badges and a timing session. onCreate starts the music service,
 * registers seven EventBus listeners and a connectivity receiver, and then sets up the tabs,
 * either at once or 750 ms later when a chat is opened from the launch intent. onDestroy
 * unregisters the same set, so every listener added needs both calls. refreshTabState restores or
 * clears the timing room kept in TimingAlarm. onStart and onStop attach and detach a floating
 * timer for it, and isFloatingShown guards against building it twice.
 */
package com.zero.xbzx.module.home.presenter

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonSyntaxException
import com.imuxuan.floatingview.FloatingMagnetView
import com.imuxuan.floatingview.FloatingView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.RoomUser
import com.zero.xbzx.api.chat.model.StarConfig
import com.zero.xbzx.api.studygroup.HomeBroadcastReceiver
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.DeviceUtils
import com.zero.xbzx.download.DownloadHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.chat.receiver.NetWorkReceiver
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.home.presenter2.StudentMainPresenter
import com.zero.xbzx.module.home.view.NewStudentMainView
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.rtc.CallActivity
import com.zero.xbzx.module.rtc.RTCSignalClient
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.presenter.NewTimeStudyActivity
import com.zero.xbzx.module.studygroup.view.TimingFloatingView
import com.zero.xbzx.module.usercenter.presenter.SettingActivity
import com.zero.xbzx.service.PlayerMusicService
import com.zero.xbzx.student.MainApplication
import com.zero.xbzx.ui.chatview.keyboard.utils.ExternalStorage
import com.zero.xbzx.ui.chatview.takevideo.utils.FileUtils
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.ui.notification.UINotification
import com.zero.xbzx.widget.HackyViewPager
import org.webrtc.RTCH264Util

/**
 * @Description 学生主页
 */
class NewStudentMainActivity : AppBaseActivity<NewStudentMainView, StudentMainPresenter>(),
    View.OnClickListener {

    companion object {
        /**
         * Kept in the companion, so the value outlives any single activity instance and other
         * screens can read it through getStarConfig. Only updateStar assigns it.
         */
        private var starConfig: StarConfig? = null
        fun getStarConfig(): StarConfig? {
            return starConfig
        }

        /**
         * Readable anywhere but set only by updateStar. It stays false until the first update
         * arrives.
         */
        var isCallEnabled = false
            private set

        /** The star service (星星助学) as the misc config reply gives it: kept here, saved for the other screens, and told to them. */
        fun updateStar(enabled: Boolean, config: StarConfig?) {
            // Both fields and the saved prefs are updated before the event is posted, so a
            // listener that reads getStarConfig or isCallEnabled in response sees the new values.
            isCallEnabled = enabled
            starConfig = config
            CommonPrefs.saveStarConfig(config)
            EventBus.getInstance().post(BusEvent("event_star_enable_change"))
        }
    }

    /**
     * Created on the first call request and reused after that, and its listener is attached only
     * once. The listener reads otherUser when it fires, so it always acts on the latest caller.
     */
    private var h264Util: RTCH264Util? = null
    /**
     * Set only in onStart, and only while a timing room is running. onDestroy checks it before
     * unregistering.
     */
    private var homeBroadcastReceiver: HomeBroadcastReceiver? = null
    private var contentFrame: FrameLayout? = null
    private var timingFloatingView: TimingFloatingView? = null
    private lateinit var netWorkReceiver: NetWorkReceiver
    private var otherUser: RoomUser? = null
    /**
     * True from the end of showTimingFloating until hideTimingFloating. It stops a second floating
     * view from being built, and onStop detaches only when it is true.
     */
    private var isFloatingShown = false

    override fun getViewDelegateClass(): Class<NewStudentMainView> {
        return NewStudentMainView::class.java
    }

    override fun getDataBinder(): StudentMainPresenter {
        return StudentMainPresenter()
    }

    /**
     * Holds the pager's last scroll state written by the listener below, not a page position.
     * Outside code can read it to tell whether the pager is at rest (0).
     */
    var pageIndex = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, PlayerMusicService::class.java)
        // From Android O, a service started while the app may be in the background must go through
        // startForegroundService. The service then has to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        changeStatusBarTextImgColor(true)
        // Each register here is paired with an unregister in onDestroy. The listeners capture this
        // activity, so a missing unregister keeps it reachable after it is destroyed.
        EventBus.getInstance().register(mCreateRoomListener)
        EventBus.getInstance().register(mLoadVipListener)
        EventBus.getInstance().register(mQuestionSuccessListener)
        EventBus.getInstance().register(mLoginOutListener)
        EventBus.getInstance().register(mUserLeftListener)
        EventBus.getInstance().register(mHomeItemUnreadListener)
        EventBus.getInstance().register(mGroupUnreadListener)
        netWorkReceiver = NetWorkReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netWorkReceiver, intentFilter)
        // When the launch intent names a chat, the chat screen is started first and tab setup runs
        // 750 ms later on the main handler. This puts the chat ahead of any screen that
        // refreshTabState may open.
        if (handleChatIntent(this.intent)) {
            App.instance().mainHandler().postDelayed(Runnable { refreshTabState() }, 750)
        } else {
            refreshTabState()
        }

//state的状态有三种，0表示什么都没做，1正在滑动，2滑动完毕
        findViewById<HackyViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
                pageIndex = state
                // When scrolling comes to rest, the online page redraws its state. The fragment
                // may not exist yet, hence the null check.
                if (pageIndex == 0) {
                    if (mViewDelegate.getOnlineFragment() != null) {
                        mViewDelegate.getOnlineFragment()!!.refreshViewState()
                    }
                }
            }
        })
        if (UserPrefs.isLogin()) {
            // Account and VIP data are loaded only when nothing is cached, meaning there is no VIP
            // user or no load time above 0.
            if (UserPrefs.getVipUser() == null || UserPrefs.getVipLoadTime() <= 0) {
                mBinder.loadAccountAndVip()
            }
        }
        if (UserPrefs.isLogin()) {
            if (isInternalCode(MainApplication.channelCode)) {
                val free = ExternalStorage.getInstance()
                    .getResidualSpace(FileUtils.getCacheDirPath(applicationContext))
                // The threshold is 500 * 1024 * 1024 = 524,288,000, which fits in an Int. For
                // example, 300 MB free shows the dialog and 600 MB does not.
                if (free < 500 * 1024 * 1024) {
                    val clearDialog = CommDialog(this).setContentTitle("温馨提示")
                        .setMessage("存储空间不足500M,是否去清除缓存文件")
                    clearDialog.setCancleButton("取消", CancelDialogClickListener(clearDialog))
                    // The confirm button opens SettingActivity and then closes the dialog itself,
                    // since the dialog does not close on its own here.
                    clearDialog.setPositiveButton("去清除") {
                        startActivity(
                            Intent(
                                applicationContext, SettingActivity::class.java
                            )
                        )
                        clearDialog.dismiss()
                    }.show()
                }
            }
        }
    }

    /**
     * The range is inclusive: 1000 and 1999 return true, while 999 and 2000 return false.
     */
    private fun isInternalCode(MainApp: Int): Boolean {
        return (MainApp in 1000..1999)
    }

    override fun onDestroy() {
        unregisterReceiver(netWorkReceiver)
        // The home receiver exists only if onStart saw a running timing room, so it is
        // unregistered only when it is present.
        if (IntentUtils.isNotEmpty(homeBroadcastReceiver)) {
            unregisterReceiver(homeBroadcastReceiver)
        }
        EventBus.getInstance().unregister(mCreateRoomListener)
        EventBus.getInstance().unregister(mLoadVipListener)
        EventBus.getInstance().unregister(mQuestionSuccessListener)
        EventBus.getInstance().unregister(mLoginOutListener)
        EventBus.getInstance().unregister(mUserLeftListener)
        EventBus.getInstance().unregister(mHomeItemUnreadListener)
        EventBus.getInstance().unregister(mGroupUnreadListener)
        super.onDestroy()
    }

    //提问成功
    private val mQuestionSuccessListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            // After a question is posted, the pager moves to page 2 (the page the study tab
            // selects) unless it is already showing.
            if (viewPager.currentItem != 2) {
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                viewPager.currentItem = 2
            }
        }

        override fun getEventName(): String {
            return "student_question_success"
        }
    }

    // 创建视频会话，弹出提示框
    private val mCreateRoomListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            // Requests are ignored while a call is already timing, or when no params came with the
            // event. The first param is cast unchecked to RoomUser, so any other type throws.
            if (RTCSignalClient.getInstance().getCallingTime() > 0) return
            if (event.params == null || event.params.isEmpty()) return
            otherUser = event.params[0] as RoomUser
            if (otherUser == null) return
            if (h264Util == null) {
                h264Util = RTCH264Util()
                val h264Listener: RTCH264Util.IsSupportH264Listener = object : RTCH264Util.IsSupportH264Listener {
                        // Without H.264 support no call screen opens. Instead, a notice is saved
                        // into the caller's room chat, the phone vibrates, and a type-10 message
                        // is sent back to that room.
                        override fun onNoSupport() {
                            val rtcSignalClient = RTCSignalClient.getInstance()
                            val msg = rtcSignalClient.getAoMessage()
                            msg.content = "对方向你发起了视频通话请求"
                            msg.groupId = otherUser?.roomId
                            DeviceUtils.vibrate()
                            IMProvider.getInstance().saveMessage(msg)
                            val aoMessage = RTCSignalClient.getInstance().getUser()
                            aoMessage.msgType = 10
                            aoMessage.groupId = otherUser?.roomId
                            RTCSignalClient.getInstance().send(aoMessage)
                        }

                        override fun onSupport() {
                            // When the app is not in the foreground, the call is recorded on App
                            // as pending. userLeftEvent clears it again.
                            if (!DownloadHelper.getInstance().isAppForeground(applicationContext)) {
                                App.instance().hasPendingCall = true
                                App.instance().pendingCallUser = otherUser
                            }
                            // The call start is stamped before CallActivity opens. The same
                            // RoomUser goes into both user extras, and the camera starts off.
                            RTCSignalClient.getInstance().callStartTime = System.currentTimeMillis()
                            val intent = Intent(applicationContext, CallActivity::class.java)
                            intent.putExtra("is_open_camera", false)
                            intent.putExtra("user_info", otherUser)
                            intent.putExtra("user_other_info", otherUser)
                            startActivity(intent)
                        }

                        override fun onDismiss() {}
                    }
                h264Util?.setH264Listener(h264Listener)
            }
            // This runs on every request, and the result comes back through the listener set
            // above.
            h264Util?.isSupportH264("当前手机暂不支持视频通话功能，建议更换其他手机保证该功能的正常使用")
        }

        override fun getEventName(): String {
            return "createRoomEvent"
        }
    }

    // 查询vip
    private val mLoadVipListener = object : EventListener {
        override fun onEvent(event: BusEvent?) {
            mBinder.loadAccountAndVip()
        }

        override fun getEventName(): String {
            return "event_load_vip"
        }
    }

    private val mUserLeftListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            // The other side left, so the pending call recorded in onSupport is dropped.
            App.instance().hasPendingCall = false
            App.instance().pendingCallUser = null
        }

        override fun getEventName(): String {
            return "userLeftEvent"
        }
    }

    private val mLoginOutListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            try {
                // On logout, a stored timing room is cleared and the floating timer removed. Any
                // exception is printed and swallowed so logout handling carries on.
                if (TimingAlarm.timingRoom != null) {
                    TimingAlarm.resetTimingRoom()
                    hideTimingFloating()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getEventName(): String {
            return "login_out"
        }
    }

    private fun findContentFrame(activity: Activity?): FrameLayout? {
        if (activity == null) {
            return null
        }
        // Looks up the decor's content FrameLayout until contentFrame has been cached by
        // showTimingFloating, and returns the cache after that. If the lookup or cast fails, it
        // returns the still-null cache.
        if (contentFrame == null) {
            try {
                return activity.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return contentFrame
    }

    private fun refreshTabState() {
        if (mViewDelegate == null) {
            return
        }
        // Pager and badges are rebuilt first, and each badge starts from the stored unread counts
        // (false means "only if unread").
        mViewDelegate.setupViewPager()
        updateTogetherSpot(false)
        updateStudySpot(false)
        val onLineIv = findViewById<ImageView>(R.id.onLineIv)
        val onLineTv = findViewById<TextView>(R.id.onLineTv)
        val recommendIv = findViewById<ImageView>(R.id.recommendIv)
        val recommendTv = findViewById<TextView>(R.id.recommendTv)
        val studyIv = findViewById<ImageView>(R.id.studyIv)
        val togetherIv = findViewById<ImageView>(R.id.togetherIv)
        val togetherTv = findViewById<TextView>(R.id.togetherTv)
        val myIv = findViewById<ImageView>(R.id.myIv)
        val myTv = findViewById<TextView>(R.id.myTv)
        IntentUtils.setClickListeners(
            this, onLineIv, onLineTv, recommendIv, recommendTv, studyIv,
            togetherIv, togetherTv, myIv, myTv
        )
        try {
            val timingRoom = TimingAlarm.timingRoom
            if (timingRoom != null) {
                val elapsedTime = TimingAlarm.elapsedTime
                // A room with no createTime, or whose createTime formats to the same string as
                // elapsedTime, is still current. If its status is 1 the timing screen reopens, and
                // any other status clears it. A room from another date is cleared and may be
                // refetched.
                if (timingRoom.createTime == null || TextUtils.equals(
                        DateUtils.formatDate(timingRoom.createTime!!),
                        DateUtils.formatDate(elapsedTime)
                    )
                ) {
                    if (timingRoom.status == 1) {
                        val intent = Intent(this, NewTimeStudyActivity::class.java)
                        intent.putExtra("id", timingRoom.studyId)
                        intent.putExtra("room_id", timingRoom.id)
                        intent.putExtra("is_my_timing", true)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else {
                        TimingAlarm.resetTimingRoom()
                    }
                } else {
                    TimingAlarm.resetTimingRoom()
                    // openMyTiming runs only when the login happened after the last timing load,
                    // so it runs once per login.
                    if (UserPrefs.getLoginTime() > StudentPrefs.getLoadMyTimingTime()) {
                        mBinder.openMyTiming(this)
                    }
                }
            } else if (UserPrefs.getLoginTime() > StudentPrefs.getLoadMyTimingTime()) {
                mBinder.openMyTiming(this)
            }
        } catch (o_O: JsonSyntaxException) {
            o_O.printStackTrace()
        }
        // Only a device whose push id the server already has can be told apart from another one.
        if (UserPrefs.isLogin() && UserPrefs.isPushJpushId()) {
            mBinder.verifyJpushId()
        }
        // Registration info is sent when the push id has not been sent yet, or when the stored
        // version code is below 1. Either condition alone triggers it.
        if (UserPrefs.isLogin() &&
            (!UserPrefs.isPushJpushId() || StudentPrefs.getVersionCode() < 1)
        ) {
            mBinder.pushRegistrationInfo()
        }
        // A value of 0 means no first view has been recorded, so the timestamp is written only
        // once.
        if (UserPrefs.getFirstMainViewTime() == 0L) {
            UserPrefs.setFirstMainViewTime(System.currentTimeMillis())
        }
        //app版本号检测
        if (UserPrefs.isLogin()) {
            // The update check is posted 2 seconds later rather than during setup.
            EventBus.getInstance().postDelayed(BusEvent("app_update_event"), 2000)
        }
    }

    fun refreshViewDelegate() {
        mViewDelegate.showStudyPopup()
    }

    fun updateTogetherSpot(showRedPoint: Boolean) {
        // The badge hides only when the caller passes false and the unread count is 0 or less. For
        // example, false with 3 unread still shows it.
        if (!showRedPoint && EvaluationHelper.getTogetherUnreadCount() <= 0) {
            val spotView = findViewById<View>(R.id.togetherSpotView)
            spotView.visibility = View.GONE
        } else {
            val spotView = findViewById<View>(R.id.togetherSpotView)
            spotView.visibility = View.VISIBLE
        }
    }

    fun updateStudySpot(showRedPoint: Boolean) {
        if (!showRedPoint && EvaluationHelper.getStudyUnreadCount() <= 0) {
            val studySpotView = findViewById<View>(R.id.studySpotView)
            studySpotView.visibility = View.GONE
        } else {
            val studySpotView = findViewById<View>(R.id.studySpotView)
            studySpotView.visibility = View.VISIBLE
        }
    }

    private fun handleNotifyIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        // -1 marks a missing extra. Type 2 passes true to selectHomePage and every other type
        // passes false.
        val type = intent.getIntExtra("key_notify_message_type", -1)
        if (type != -1) {
            mViewDelegate.selectHomePage(type == 2)
        }
    }

    //打开聊天页面
    private fun handleChatIntent(intent: Intent?): Boolean {
        // Returns true only when a chat was started, which is how onCreate decides to delay tab
        // setup. The extra is forwarded as groupInfo without being checked.
        if (intent != null && intent.hasExtra("key_go_message_type")) {
            val intent1 = Intent(this, StudentChatActivity::class.java)
            intent1.putExtra("groupInfo", intent.getSerializableExtra("key_go_message_type"))
            intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent1)
            return true
        }
        return false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val courseRecommend = intent.getBooleanExtra("course_recommend", false)
        val index = intent.getIntExtra("main_current_index", -1)
        // An index inside the adapter's count switches the page and ends handling here. For
        // example, 7 with five pages falls through to the checks below.
        if (index > -1) {
            if (index < (findViewById<HackyViewPager>(R.id.viewPager).adapter?.count ?: 0)) {
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                viewPager.currentItem = index
                return
            }
        }
        // A course recommendation shows page 1 and refreshes its video course list.
        if (courseRecommend) {
            if (mViewDelegate != null) {
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                viewPager.currentItem = 1
                mViewDelegate.videoCourseFragment.refresh()
            }
        } else {
            // Otherwise the intent is treated as a chat or notification tap. Notifications 1 and
            // 256 are cancelled, and login success is re-announced for a logged-in user.
            handleChatIntent(intent)
            handleNotifyIntent(intent)
            UINotification.cancel(1)
            UINotification.cancel(256)
            if (UserPrefs.isLogin()) {
                EventBus.getInstance().post(BusEvent("code_login_succeed"))
            }
        }
    }

    override fun onStart() {
        val room = TimingAlarm.timingRoom
        // Only status 1 counts as running. In that case the floater is shown, attached to this
        // activity and refreshed, and the home receiver is registered once.
        if (room != null && room.status == 1) {
            showTimingFloating()
            FloatingView.get().attach(this)
            timingFloatingView?.refresh()
            if (homeBroadcastReceiver == null) {
                homeBroadcastReceiver = HomeBroadcastReceiver.register(this)
            }
        } else {
            hideTimingFloating()
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // The floater is detached and its ticking stopped only if it was shown. onStart attaches
        // it again.
        if (isFloatingShown) {
            FloatingView.get().detach(this)
            timingFloatingView?.stopTimer()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (UserPrefs.isLogin()) {
            val time = StudentPrefs.getLoadMiscTime()
            val versionCode = StudentPrefs.getVersionCode()
            // While the stored version code stays below 70, the group study time is reset to 0 on
            // every resume.
            if (versionCode < 70) {
                UserPrefs.setGroupStudyTime(0)
            }
            // Misc data reloads when the version code is below 1, a login came after the last
            // load, or the last load is over 2 h (7,200,000 ms) old. For example, a load 3 h ago
            // triggers it.
            if (versionCode < 1 ||
                UserPrefs.getLoginTime() > time ||
                System.currentTimeMillis() - time > 2 * 60 * 60 * 1000
            ) {
                mBinder?.loadStudentMisc()
            }
        }
    }

    override fun onClick(v: View) {
        // Tab taps do nothing while the study, together or user-center page reports its tab as
        // locked.
        if (mViewDelegate.studyFragment.isTabLocked() ||
            mViewDelegate.togetherFragment.isTabLocked() ||
            mViewDelegate.userCenterFragment.isTabLocked
        ) {
            return
        }
        val onLineIv = findViewById<ImageView>(R.id.onLineIv)
        val onLineTv = findViewById<TextView>(R.id.onLineTv)
        val recommendIv = findViewById<ImageView>(R.id.recommendIv)
        val recommendTv = findViewById<TextView>(R.id.recommendTv)
        val studyIv = findViewById<ImageView>(R.id.studyIv)
        val togetherIv = findViewById<ImageView>(R.id.togetherIv)
        val togetherTv = findViewById<TextView>(R.id.togetherTv)
        val myIv = findViewById<ImageView>(R.id.myIv)
        val myTv = findViewById<TextView>(R.id.myTv)
        // Each tab selects its page (0 online, 1 recommend, 2 study, 3 together, 4 my) and calls
        // onTabLeave on those of the three fragments it is not showing.
        if (v === onLineIv || v === onLineTv) {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 0
            mViewDelegate.studyFragment.onTabLeave()
            mViewDelegate.togetherFragment.onTabLeave()
            mViewDelegate.userCenterFragment.onTabLeave()
        } else if (v === recommendIv || v === recommendTv) {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 1
            mViewDelegate.studyFragment.onTabLeave()
            mViewDelegate.togetherFragment.onTabLeave()
            mViewDelegate.userCenterFragment.onTabLeave()
        } else if (v === studyIv) {
            // Tapping study while its inner page is 0 and its page type is 4 resets that page
            // before switching to it.
            if (mViewDelegate.studyFragment.currentItem == 0 && mViewDelegate.studyFragment.getPageType() == 4) {
                mViewDelegate.studyFragment.resetPage()
            }
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 2
            mViewDelegate.togetherFragment.onTabLeave()
            mViewDelegate.userCenterFragment.onTabLeave()
        } else if (v === togetherIv || v === togetherTv) {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 3
            mViewDelegate.studyFragment.onTabLeave()
            mViewDelegate.userCenterFragment.onTabLeave()
        } else if (v === myIv || v === myTv) {
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            viewPager.currentItem = 4
            mViewDelegate.studyFragment.onTabLeave()
            mViewDelegate.togetherFragment.onTabLeave()
        }
    }

    private val mGroupUnreadListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent?) {
            if (IntentUtils.isNotEmpty(event)) {
                val params = event?.params
                if (params == null || params.isEmpty()) {
                    return
                }
                // Only a Boolean first param toggles the study badge. Other types are ignored.
                if (params[0] is Boolean) {
                    updateStudySpot(params[0] as Boolean)
                }
            }
        }

        override fun getEventName(): String {
            return "event_group_message_unread"
        }
    }

    private val mHomeItemUnreadListener: EventListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            if (IntentUtils.isNotEmpty(event.params)) {
                // Two params are needed: a Boolean flag and an Int target. Target 0 lights the
                // online unread marks and 1 lights the together badge, while any other target is
                // ignored.
                if (event.params.size > 1) {
                    val arg1 = event.params[0]
                    val arg2 = event.params[1]
                    if (arg1 is Boolean && arg2 is Int) {
                        if (arg2 == 0) {
                            // 点亮在线页面的未读标志
                            updateOnlineUnread(arg1)
                        } else if (arg2 == 1) {
                            // 点亮一起淘的未读标志
                            updateTogetherSpot(arg1)
                        }
                    }
                }
            }
        }

        override fun getEventName(): String {
            return "home_item_message_unread"
        }
    }

    fun updateOnlineUnread(showSpot: Boolean) {
        // The flag goes to the online page if it exists, and always goes to the user center
        // message spot.
        if (mViewDelegate.getOnlineFragment() != null) {
            mViewDelegate.getOnlineFragment()!!
                .updateSystemMsgSpot(showSpot)
        }
        mViewDelegate.userCenterFragment.updateMessageSpot(showSpot)
    }

    private fun showTimingFloating() {
        if (isFloatingShown) {
            return
        }
        contentFrame = findContentFrame(this)
        // A new floater is built on each show, since hideTimingFloating only removes it. When the
        // countdown completes, the completion dialog is raised.
        timingFloatingView = TimingFloatingView(applicationContext)
        timingFloatingView!!.setRemoveBarHeight(true)
        timingFloatingView?.onCompletionListener = {
            showCompleteDialog()
        }
        FloatingView.get().customView(timingFloatingView)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The floater wraps its content and sits at the top right of the screen.
        layoutParams.gravity = Gravity.TOP or Gravity.RIGHT
        FloatingView.get().layoutParams(layoutParams)
        FloatingView.get().listener(object : com.imuxuan.floatingview.MagnetViewListener {
            override fun onClick(magnetView: FloatingMagnetView) {
                val timingRoom = timingFloatingView?.timingInfo
                if (timingRoom != null) {
                    // Repeated fast taps are dropped. A tap opens the timing screen and passes
                    // along whether the alarm is ringing.
                    if (ClickUtils.isFastClick()) {
                        return
                    }
                    val intent = Intent(
                        this@NewStudentMainActivity,
                        NewTimeStudyActivity::class.java
                    )
                    intent.putExtra("id", timingRoom.studyId)
                    intent.putExtra("room_id", timingRoom.id)
                    intent.putExtra("is_my_timing", true)
                    intent.putExtra(
                        "timing_alarm_is_ring",
                        timingFloatingView?.isCompleted()
                    )
                    startActivity(intent)
                }
            }
        })
        FloatingView.get().add()
        // The flag is set last, so a call that fails earlier can retry on the next onStart.
        isFloatingShown = true
    }

    private fun hideTimingFloating() {
        // Clearing the flag lets the next showTimingFloating rebuild and add the view.
        isFloatingShown = false
        FloatingView.get().remove()
    }

    private fun showCompleteDialog() {
        val timingRoom = TimingAlarm.timingRoom
        // The dialog appears once per room. The flag is saved with the room, so later completions
        // or restarts do not show it again. The close icon is hidden, so the confirm button, which
        // also stops the alarm, is the way out.
        if (timingRoom != null && !timingRoom.isShowCompleteDialog) {
            val completeDialog = CommDialog(this)
            completeDialog.setContentTitle("计时提醒")
                .setMessage("恭喜你！完成了一次计时学习").hideClose()
            completeDialog.setPositiveButton("确定", CompleteDialogClickListener(completeDialog))
                .show()
            timingRoom.isShowCompleteDialog = true
            TimingAlarm.saveTimingRoom(timingRoom)
        }
    }
}
