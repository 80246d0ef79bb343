/*
 * Lists the student's liked teachers in pages and lets them pick one, either returning it to the
 * calling activity or opening the photo screen to ask a question. onCreate reads the arguments and
 * registers a bus listener, and initData wires refresh, load-more and selection callbacks from the
 * view delegate to the presenter. A like-state event flags the list, and refreshIfNeeded, run on
 * resume and on visibility change, reloads page 1 when the list is flagged or stale. Changes to
 * the auto-push switch are debounced through a Handler, so the presenter gets the checked state
 * 500 ms after the last change.
 */
package com.zero.xbzx.module.home.presenter

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Switch
import android.widget.Toast

import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.module.home.presenter2.FavouriteTeacherPresenter
import com.zero.xbzx.module.home.view.MyLikeTeacherPresenter
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.util.IntentUtils

/**
 * 学习界面 -- 我的老师
 */
class MyLikeTeacherFragment : AppBaseFragment<MyLikeTeacherPresenter, FavouriteTeacherPresenter>() {

    /**
     * Set only in setUserVisibleHint, so refreshIfNeeded does nothing until the first visibility
     * hint arrives.
     */
    var userVisible: Boolean = false
    var subjectValue: String = ""
    var selectTeacherCardId: String = ""

    /**
     * Taken from the arguments. With 1, load-more derives the page from the list size; with 2,
     * selectTeacher returns the teacher to the caller and finishes.
     */
    var type = 1

    /**
     * Passed to every loadFavourList call, and "0" when the argument is absent.
     */
    var answerMethodKey = "0"


    private val likeStateListener: EventListener = object : EventListener {

        override fun getEventName(): String = "event_like_state_update"

        override fun onEvent(event: BusEvent) {
            val objects = event.params
            // Null or empty params are ignored.
            if (objects?.isNotEmpty() == true) {
                val par = event.params[0]
                // Changes of type 4 are skipped; any other change marks the list so the next
                // refreshIfNeeded reloads it, even within the 30 s window.
                if (par is TeacherLikeStateChange && par.type != 4) {
                    viewDelegate.likeLoadingMore = true
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let {

            subjectValue = it.getString("subject_value") ?: ""

            type = it.getInt("type", 1)

            answerMethodKey = it.getString("answer_method_key") ?: "0"

            selectTeacherCardId = it.getString("select_Teacher_card_id", "")
        }
        // Unregistered in onDestroy, so the listener lives as long as the fragment.
        EventBus.getInstance().register(likeStateListener)


    }

    override fun getViewClass(): Class<MyLikeTeacherPresenter> {
        return MyLikeTeacherPresenter::class.java
    }

    override fun initData() {
        // Three callbacks are passed in order: pull-down refresh, load more, and item selection.
        viewDelegate.setupView({
            // 下拉刷新
            viewDelegate.pageIndex = 1
            // A pull-down refresh always restarts from page 1.
            presenter.loadFavourList(viewDelegate.pageIndex, subjectValue, answerMethodKey)
        }, {
            //上来加载
            if (type == 1) {
                val size = viewDelegate.likeAdapter.dataList.size
                if (size > 0) {
                    // The next page follows from the items shown, pages of 8: 24 items ask for page 4.
                    viewDelegate.pageIndex = size / 8 + 1
                }
            }

            // When type is not 1, or the list is empty, the delegate's current pageIndex is used
            // unchanged.
            presenter.loadFavourList(viewDelegate.pageIndex, subjectValue, answerMethodKey)
        }, {

            // A non-blank card id means the choice replaces the teacher on an existing card
            // instead of buying a new one.
            if (selectTeacherCardId.isNotBlank()) {
                //不跳转到提问界面，更改老师卡片ID
                viewDelegate.onTeacherSelected(it, selectTeacherCardId)
            } else {
                //提问选择老师卡片
                presenter.buyTeacherCard(it)
            }

        })
        presenter.loadAutoPushState()
        val openSwitch = requireView().findViewById<Switch>(R.id.openSwitch)
        // Starts disabled, and the listener below ignores changes while it is disabled, so state
        // set in that period never reaches the presenter.
        openSwitch.isEnabled = false
        requireView().findViewById<Switch>(R.id.openSwitch).setOnCheckedChangeListener { buttonView, _ ->
            if (buttonView.isEnabled) {
                // Drops any pending message before posting a new one: three toggles within 500 ms
                // produce a single setAutoPush2 call.
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0, 500)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfNeeded()
    }

    // 可见时按需刷新喜欢的老师列表
    fun refreshIfNeeded() {
        // Refreshes only when visible, the view exists and no load is running, and either more
        // than 30,000 ms have passed since viewDelegate.lastLoadTime on the TimingAlarm clock
        // or a like change has flagged the list.
        val need = userVisible && isViewCreated && !viewDelegate.recommendLoadingMore && (TimingAlarm.elapsedTime - viewDelegate.lastLoadTime > 1000 * 30 || viewDelegate.likeLoadingMore)
        if (need) {
            // The flag is set before loading so that a second resume or visibility call cannot
            // start another load while this one runs.
            viewDelegate.recommendLoadingMore = true
            presenter.loadFavourList(1, subjectValue, answerMethodKey)
        }
    }

    override fun createPresenter(): FavouriteTeacherPresenter {
        return FavouriteTeacherPresenter()
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(likeStateListener)
        super.onDestroy()
    }

    /**
     * The field is updated before refreshIfNeeded so that the check sees the new visibility.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        this.userVisible = isVisibleToUser
        refreshIfNeeded()
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun cancelLike(entity: ReportTeacherEntity, position: Int, index: Int) {
        // Unliking an already liked teacher asks for confirmation first; liking happens at once.
        if (entity.isFavor) {
            showCancelLikeDialog(entity, position, index)
        } else {
            presenter.likeTeacher(entity.username, position, index)
        }

    }

    private fun showCancelLikeDialog(entity: ReportTeacherEntity, position: Int, index: Int) {
        val dialog = CommDialog(context)
        dialog.setContentTitle("取消喜欢")
                .setMessage("有新的问题，将不能指定该老师为你解答，确定不再喜欢该老师吗？")
        dialog.hideClose()
                .setCancleButton("手抖了~", CancelClickListener(dialog))
                .setPositiveButton("确定") {

                    // The unlike request is sent before the dialog closes.
                    presenter.unlikeTeacher(entity.username, position, index)
                    dialog.dismiss()
                }
                .show()
    }

    internal class CancelClickListener(private val dialog: CommDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    override fun startActivity(intent: Intent?) {
        val parentFragment = parentFragment
        // Every activity started from this fragment first cancels the parent StudyFragment's guide
        // message, when that is the parent.
        if (parentFragment is StudyFragment) {
            parentFragment.cancelGuideMessage()
        }
        super.startActivity(intent)
    }

    fun selectTeacher(info: ReportTeacherEntity, selectTeacherCardId: String) {
        if (type == 2) {

            activity?.let {
                val isAutoPush = requireView().findViewById<Switch>(R.id.openSwitch)
                // Returns result code 1000 with the teacher and the switch's current checked
                // state, then finishes the host activity.
                IntentUtils.setResultAndFinish(it, 1000, arrayOf<Pair<String, Any?>>(Pair("teacher_info", info), Pair("is_auto_push", isAutoPush.isChecked)), true)
            }


        } else {

            val arrayOf = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // All three permissions must already be granted to skip the request.
            if (PermissionUtils.hasPermissions(App.instance().context, *arrayOf)) {
                activity?.let {
                    val intent = Intent(it.applicationContext, SelectPicActivity::class.java)
                    IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>(Pair("enterType", 0), Pair("question_select_teacher_info", info), Pair("select_Teacher_card_id", selectTeacherCardId)))
                    it.startActivity(intent)
                }

                EventTracker.track("askStudyCheckedTeacherInto")
            } else {
                // The request goes through whatever activity is on top of the stack, cast to
                // BaseActivity; the callback opens the same screen once permission is granted.
                val activity = ActivityStack.getInstance().topActivity as BaseActivity<*, *>
                activity.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", arrayOf, PhotoPermissionCallback(activity, info, selectTeacherCardId))
            }
        }


    }

    /**
     * Repeats the granted-permission path of selectTeacher, so both routes open SelectPicActivity
     * with the same extras and tracking event.
     */
    class PhotoPermissionCallback(private val activity: BaseActivity<*, *>,
                                  private val info: ReportTeacherEntity,
                                  private val selectTeacherCardId: String) : PermissionCallback {

        override fun onGetPermission() {
            val intent = Intent(activity.applicationContext, SelectPicActivity::class.java)
            IntentUtils.fillIntent(intent, arrayOf<Pair<String, Any?>>(Pair("enterType", 0), Pair("question_select_teacher_info", info), Pair("select_Teacher_card_id", selectTeacherCardId)))
            activity.startActivity(intent)
            EventTracker.track("askStudyCheckedTeacherInto")
        }

        override fun onPermissionDenied() {
            Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()

        }
    }


    /**
     * Reads the switch when the delayed message is delivered, not when it was posted, so the
     * presenter gets the state after the last toggle.
     */
    private val handler = Handler(Handler.Callback {
        presenter.setAutoPush2(viewDelegate.openSwitch.isChecked)
        false
    })
}
