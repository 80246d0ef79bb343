/*
 * Shows a teacher's profile and paged evaluations, and lets the student like or unlike the teacher
 * or start a question aimed at them. onCreate reads the teacher id from the launching intent, asks
 * the presenter (mBinder) to load the profile and the current evaluation page, wires the three
 * clickable views to onClick, and registers a bus listener that onDestroy removes. Click handling
 * passes like, unlike and card-check actions on to the presenter. openAskPage is public and opens
 * the picture-selection screen only once camera and storage permissions are held.
 */
package com.zero.xbzx.module.chat.presenter

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.view.TeacherInfoView
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.teacher.TeacherInfoPresenter
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.dialog.CommDialog

class TeacherInfoActivity : AppBaseActivity<TeacherInfoView, TeacherInfoPresenter>(), View.OnClickListener {
    /**
     * Stays empty until onCreate fills it from the "id" extra; getTeacherId, loadTeacherInfo and
     * the presenter calls all read this value.
     */
    private var teacherId = ""

    override fun getDataBinder() = TeacherInfoPresenter()

    override fun getViewDelegateClass() = TeacherInfoView::class.java

    /**
     * On an "avatar_sync_finish" event that carries at least one param, asks the view to refresh
     * its evaluations. It is registered in onCreate and unregistered in onDestroy, so it only
     * fires while the activity is alive.
     */
    private val avatarSyncListener = object : EventListener {
        override fun eventName(): String = "avatar_sync_finish"

        override fun onEvent(busEvent: BusEvent) {
            if (busEvent.params.isNotEmpty()) {
                val type = busEvent.params[0] as String
                mViewDelegate.notifyEvaluateChanged()
            }
        }
    }

    override fun onClick(v: View?) {
        // Each branch looks its view up again by id and compares it with the clicked view. Only
        // the three views registered in onCreate reach this handler.
        when (v) {
            findViewById<TitleBarLayout>(R.id.titleView).leftIconView -> {
                finish()
            }
            findViewById<ImageView>(R.id.likeIv) -> {
                // The like icon's selected state means "already liked". A selected icon asks for
                // confirmation before unliking, while an unselected one likes at once.
                if (findViewById<ImageView>(R.id.likeIv).isSelected) {
                    showCancelLikeDialog()
                } else {
                    mBinder.likeTeacher(teacherId)
                }
            }
            findViewById<TextView>(R.id.askTv) -> {
                // Needs the teacher info the view holds after loading; before that the tap does
                // nothing.
                mViewDelegate?.teacherInfo?.let {
                    mBinder.checkTeacherCard(it)
                }
            }
        }
    }

    /**
     * The cancel button only closes the dialog. The confirm button unlikes through the presenter
     * and then closes it.
     */
    private fun showCancelLikeDialog() {
        val dialog = CommDialog(this)
        dialog.setContentTitle("取消喜欢")
                .setMessage("有新的问题，将不能指定该老师为你解答，确定不再喜欢该老师吗？")
        dialog.hideClose()
                .setCancleButton("手抖了~", DismissListener(dialog))
                .setPositiveButton("确定", View.OnClickListener {
                    mBinder.unlikeTeacher(getTeacherId())
                    dialog.dismiss()
                })
                .show()
    }

    /**
     * Holds the dialog it closes, so one class can serve any button that only needs to dismiss.
     */
    private class DismissListener(val dialog: CommDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeStatusBarTextImgColor(true)

        // The !! throws if the intent has no "id" extra, so every launcher must supply one.
        teacherId = intent.getStringExtra("id")!!
        mViewDelegate.initRecyclerViews()
        mBinder.loadTeacherInfo(teacherId)
        // Loads evaluations at the view's current pageIndex; initRecyclerViews runs first so the
        // lists exist before results arrive.
        loadTeacherInfo()
        IntentUtils.setClickListeners(this,
                findViewById<TitleBarLayout>(R.id.titleView).leftIconView,
                findViewById<ImageView>(R.id.likeIv),
                findViewById<TextView>(R.id.askTv))

        EventBus.getInstance().register(avatarSyncListener)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no later bus event reaches a destroyed activity.
        EventBus.getInstance().unregister(avatarSyncListener)
        super.onDestroy()
    }

    fun getTeacherId() = teacherId

    fun loadTeacherInfo() {
        mBinder.loadEvaluations(mViewDelegate.pageIndex, teacherId)
    }

    /**
     * Both paths start SelectPicActivity with enterType 0, the teacher info and the chosen card
     * id, then record the same tracking event.
     */
    fun openAskPage(info: ReportTeacherEntity, selectTeacherCardId: String) {
        if (PermissionUtils.hasPermissions(App.instance().context,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val askIntent = Intent(applicationContext, SelectPicActivity::class.java)
            IntentUtils.putExtras(askIntent, *arrayOf(
                    "enterType" to 0,
                    "question_select_teacher_info" to info,
                    "select_Teacher_card_id" to selectTeacherCardId))
            startActivity(askIntent)
            EventTracker.track("teacherInfoAskInto")
        } else {
            // Without all three permissions, this asks for them with a rationale message. The
            // callback either launches the same screen or shows a denial toast.
            requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？",
                    arrayOf(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : PermissionCallback {
                        override fun onGetPermission() {
                            val activity = this@TeacherInfoActivity
                            val askIntent = Intent(activity.applicationContext, SelectPicActivity::class.java)
                            IntentUtils.putExtras(askIntent, *arrayOf(
                                    "enterType" to 0,
                                    "question_select_teacher_info" to info,
                                    "select_Teacher_card_id" to selectTeacherCardId))
                            activity.startActivity(askIntent)
                            EventTracker.track("teacherInfoAskInto")
                        }

                        override fun onPermissionDenied() {
                            Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }
}
