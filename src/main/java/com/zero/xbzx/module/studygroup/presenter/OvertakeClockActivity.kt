/*
 * Shows a study task's check-in calendar and lets the user post a check-in with text and pictures.
 * onCreate reads the task id, wires the calendar listener and list callbacks into the view
 * delegate, and asks the presenter for the user's own result. Date changes pass through
 * updateClockVisibility, which stores localDate, refreshes the list and toggles the reminder;
 * reloadClockRecords then pages records for localDate. setTimeRange must supply positive bounds
 * before any date is accepted. The check-in dialog keeps picked image paths in clockImgAdapter;
 * images come back through onActivityResult and are uploaded one by one before overtakeClock is
 * called.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.necer.enumeration.DateChangeBehavior
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.UploadGroupJob
import com.zero.xbzx.api.studygroup.bean.ClockRecord
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.upload.UploadManager
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.question.presenter.SelectPicActivity
import com.zero.xbzx.module.studygroup.adapter.ClockImgDialogAdapter
import com.zero.xbzx.module.studygroup.presenter2.ClockPresenter2
import com.zero.xbzx.module.studygroup.view.OvertakeClockView
import com.zero.xbzx.ui.chatview.Constants
import com.zero.xbzx.ui.dialog.CommonAlertDialog
import com.zero.xbzx.widget.RecycleViewDivider

import org.joda.time.LocalDate

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Overtake clock (打卡) activity.
 */
class OvertakeClockActivity : AppBaseActivity<OvertakeClockView, ClockPresenter2>() {

    /**
     * Falls back to an empty string when the intent carries no task id.
     */
    private lateinit var taskId: String
    /**
     * Range bounds in epoch milliseconds set by setTimeRange; while either is 0,
     * updateClockVisibility returns without doing anything.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Last date accepted by updateClockVisibility; stays null until a date inside the range is
     * selected, and reloadClockRecords checks it before loading.
     */
    private var localDate: LocalDate? = null

    override fun getDataBinder(): ClockPresenter2 = ClockPresenter2()

    override fun getViewDelegateClass(): Class<OvertakeClockView> = OvertakeClockView::class.java

    override fun bindEventListener() {
        val delegate = mViewDelegate
        delegate.setOnClickListener(
            View.OnClickListener { v ->
                when (v.id) {
                    R.id.back_image -> finish()
                    R.id.tvClock -> showClockDialog()
                }
            },
            R.id.back_image, R.id.tvClock
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getStringExtra(Constants.TASK_ID) ?: ""

        // The third callback reloads the current page; the fourth resets pageIndex to 1 first, so
        // it restarts the list from the first page.
        mViewDelegate.bindViews(
            intent.getStringExtra(Constants.TITLE_TEXT_COTENT),
            com.necer.listener.OnCalendarChangedListener { calendar, year, month, selectedDate, tag ->
                if (tag == DateChangeBehavior.CLICK || tag == DateChangeBehavior.INITIALIZE ||
                    tag == DateChangeBehavior.CLICK_PAGE || tag == DateChangeBehavior.API || tag == DateChangeBehavior.PAGE
                ) {
                    // Only the listed change behaviors with a non-null date reach
                    // updateClockVisibility.
                    if (selectedDate != null) {
                        updateClockVisibility(selectedDate)
                    }
                }
            },
            { reloadClockRecords() },
            {
                mViewDelegate?.let {
                    it.pageIndex = 1
                    reloadClockRecords()
                }
            }
        )

        mBinder.loadMyClockResult(taskId)
    }

    private fun reloadClockRecords() {
        if (mBinder != null && mViewDelegate != null && IntentUtils.isNotEmpty(localDate)) {
            // The date is sent as an eight-digit yyyyMMdd string, the same format
            // updateClockVisibility compares with.
            mBinder.loadClockRecords(
                taskId,
                mViewDelegate.pageIndex,
                localDate!!.toString("yyyyMMdd")
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 100 returns an edited UploadGroupJob; request code 3 is the photo picker
        // started by launchPhotoPicker.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            val job = data.getSerializableExtra("data_result") as UploadGroupJob
            mViewDelegate.replaceJob(job)
            return
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            if (data == null) return
            if (data.hasExtra("photo_path")) {
                val str = data.getStringExtra("photo_path")
                if (str != null && mViewDelegate != null) {
                    if (checkPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        // The adapter is null once the dialog is dismissed, so a path returned
                        // after that is dropped.
                        clockImgAdapter?.dataList?.add(str)
                        clockImgAdapter?.notifyDataSetChanged()
                    } else {
                        // When storage access is missing, the path is added only after the user
                        // grants it.
                        requestPermission(
                            "需要申请开通系统文件读写权限",
                            arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            object : PermissionCallback {
                                override fun onGetPermission() {
                                    clockImgAdapter?.dataList?.add(str)
                                    clockImgAdapter?.notifyDataSetChanged()
                                }

                                override fun onPermissionDenied() {
                                    ToastUtils.showLong("需要开通文件读写权限，请到设置中打开权限！")
                                }
                            }
                        )
                    }
                }
            }
        }
        // Request code 100 returns early and never reaches super.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Exists only while the check-in dialog is open; the dismiss listener clears it.
     */
    private var clockImgAdapter: ClockImgDialogAdapter? = null
    private fun showClockDialog() {
        // Bottom sheet style: full width, content height, background dimmed.
        val clockDialog = Dialog(this, R.style.common_dialog)
        val view = View.inflate(this, R.layout.dialog_clock_layout, null)
        clockDialog.setContentView(view)
        val clockDialogWindow = clockDialog.window!!
        clockDialogWindow.setGravity(Gravity.BOTTOM)
        val attributes = clockDialogWindow.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        clockDialogWindow.attributes = attributes
        val can_recyclerView = view.findViewById<RecyclerView>(R.id.can_recyclerView)
        val et_content = view.findViewById<EditText>(R.id.et_content)
        et_content.hint = "记录一下打卡心得吧!"
        val tv_markerNum = view.findViewById<TextView>(R.id.tv_markerNum)
        ViewUtils.addTextChangedListener(
            et_content,
            { text, start, before, count -> tv_markerNum.text = "${text?.length ?: 0}/120" })
        can_recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Grid of three columns with a 5 dp gap converted to pixels.
        var DP = IntentUtils.dpToPx(this, 5F).toInt()
        can_recyclerView.addItemDecoration(RecycleViewDivider(2, 0, DP, 0, 0))
        clockImgAdapter = ClockImgDialogAdapter(applicationContext)
        val adapter = clockImgAdapter!!
        adapter.onAddClick = {
            launchPhotoPicker()
        }
        // Deleting a picture asks for confirmation, removes the file from disk if it exists, then
        // removes the path and animates the removal at its position.
        adapter.onItemClick = { url, index ->
            val commonDialog = CommonAlertDialog(this, -1)
            commonDialog.setTile("确定删除打卡的图片吗？")
            commonDialog.setMessage("")
            commonDialog.setCancel("取消")
            commonDialog.setConfirm("确定")
            commonDialog.setOnOKListener(View.OnClickListener {
                val clockImgFile = File(url)
                if (clockImgFile.exists()) {
                    clockImgFile.delete()
                }
                clockImgAdapter!!.dataList.remove(url)
                clockImgAdapter!!.notifyItemRemoved(index)
                commonDialog.dismiss()

            })
            commonDialog.setOnCancelListener(View.OnClickListener {
                commonDialog.dismiss()
            })
        }

        can_recyclerView.adapter = adapter

        clockDialog.show()

        view.findViewById<View>(R.id.tvCancel).setOnClickListener { clockDialog.dismiss() }
        // Send has three outcomes: no text and no images shows a toast; any images take the upload
        // path; otherwise a text-only record is posted at once.
        view.findViewById<View>(R.id.tvSend).setOnClickListener {
            val inputText = et_content.text.toString().trim()

            if (TextUtils.isEmpty(inputText) && clockImgAdapter!!.dataList.isNullOrEmpty()) {
                ToastUtils.show("没有打卡内容哦~")
                return@setOnClickListener
            }

            if (IntentUtils.isNotEmpty(clockImgAdapter) && !clockImgAdapter!!.dataList.isNullOrEmpty()) {
                mViewDelegate.showLoading("提交中...")
                // uploadImagesAndSubmit copies the paths synchronously, so dismissing the dialog
                // next, which clears clockImgAdapter, does not affect the upload.
                uploadImagesAndSubmit(inputText)
                clockDialog.dismiss()
                return@setOnClickListener
            }
            mViewDelegate.showLoading("提交中...")
            val clockRecord = ClockRecord()
            clockRecord.taskId = taskId
            clockRecord.description = inputText
            clockRecord.nickname = UserPrefs.getNickname()
            clockRecord.avatar = UserPrefs.getAvatar()
            mBinder.overtakeClock(clockRecord)
            clockDialog.dismiss()
        }
        // Clearing the adapter here keeps later picker results from being added to a closed
        // dialog.
        clockDialog.setOnDismissListener {
            clockImgAdapter = null
        }
    }

    /**
     * Builds a File list from the picked paths and collects the returned URLs; the record is
     * posted only from onFinish, once every file has uploaded.
     */
    private fun uploadImagesAndSubmit(inputText: String) {
        val adapter = clockImgAdapter ?: return
        if (adapter.dataList.isNullOrEmpty()) return
        val fileList = mutableListOf<File>()
        for (url in adapter.dataList) {
            fileList.add(File(url))
        }
        val urlList = mutableListOf<String>()
        uploadImages(fileList, object : UploadCallback {
            override fun onUploadSuccess(url: String) {
                urlList.add(url)
            }

            // A failed upload ends the chain, so onFinish is never reached and no record is
            // posted.
            override fun onUploadFailed() {
                mViewDelegate.hideLoading()
                mViewDelegate.showError("打卡失败")
            }

            override fun onFinish() {
                val clockRecord = ClockRecord()
                clockRecord.taskId = taskId
                clockRecord.description = inputText
                clockRecord.imageUrls = urlList
                clockRecord.nickname = UserPrefs.getNickname()
                clockRecord.avatar = UserPrefs.getAvatar()
                mBinder.overtakeClock(clockRecord)
            }
        })
    }

    // Uploads the files one at a time, then reports completion
    private fun uploadImages(fileList: MutableList<File>, callback: UploadCallback) {
        // Recursive chain: each call removes the first file, uploads it and recurses on success.
        // With three files there are three uploads and then onFinish; an empty list calls onFinish
        // immediately.
        if (fileList.isEmpty()) {
            callback.onFinish()
            return
        }
        val file = fileList.removeAt(0)
        UploadManager.getInstance().upload(listOf(file), object :
            UploadManager.ArtsUploadCallback {
            override fun onFailure(error: Throwable) {
                callback.onUploadFailed()
            }

            override fun onSuccess(urls: List<String>) {
                // A response without exactly one URL records nothing for that file but the chain
                // continues.
                if (urls.size == 1) {
                    callback.onUploadSuccess(urls[0])
                }
                uploadImages(fileList, callback)
            }
        })
    }

    /**
     * Both branches open SelectPicActivity with request code 3, matching onActivityResult, but the
     * granted branch passes is_ordinary_camera while the post-permission branch passes selectType
     * "1".
     */
    private fun launchPhotoPicker() {
        val context = App.instance().context
        if (PermissionUtils.hasPermissions(
                context,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            val intent = Intent(this, SelectPicActivity::class.java)
            intent.putExtra("is_ordinary_camera", true)
            startActivityForResult(intent, 3)
        } else {
            // The permission request is made through whatever activity is on top of ActivityStack,
            // cast to BaseActivity.
            val topActivity = ActivityStack.getInstance().topActivity
            (topActivity as BaseActivity<*, *>).requestPermission(
                "获取相册需要申请开通系统拍照权限，是否申请开通？",
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                object : PermissionCallback {
                    override fun onGetPermission() {
                        val intent = Intent(this@OvertakeClockActivity, SelectPicActivity::class.java)
                        intent.putExtra("selectType", "1")
                        startActivityForResult(intent, 3)
                    }

                    override fun onPermissionDenied() {
                        val context = App.instance().context
                        Toast.makeText(context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }

    /**
     * 设置时间范围
     */
    fun setTimeRange(start: Long, end: Long) {
        // Stores the bounds, moves the calendar to the start date when today lies outside the
        // range, limits selectable dates, then evaluates today. Any exception from setDateInterval
        // is ignored.
        startTime = start
        endTime = end
        if (mViewDelegate != null) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val currentTime = System.currentTimeMillis()
            if (currentTime < start || currentTime > end) {
                mViewDelegate.calendarView.jumpDate(sdf.format(start))
            }
            try {
                mViewDelegate.calendarView.setDateInterval(sdf.format(start), sdf.format(end))
            } catch (ignored: Exception) {
            }
        }
        updateClockVisibility(LocalDate.now())
    }

    /**
     * Compares days as eight-digit yyyyMMdd integers, whose numeric order matches calendar order;
     * a day whose value exceeds endInt or is below startInt is skipped.
     */
    private fun updateClockVisibility(date: LocalDate) {
        if (IntentUtils.isEmpty(mViewDelegate) || startTime <= 0 || endTime <= 0) return
        val dateString = date.toString("yyyyMMdd")
        val intDate = dateString.toInt()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        val startInt = sdf.format(startTime).toInt()
        val endInt = sdf.format(endTime).toInt()
        // Days after calendarAdapter.limitDate are ignored even when they fall inside the range.
        if (intDate > mViewDelegate.calendarAdapter.limitDate) return
        // Also returns when the same date is already stored in localDate, so re-selecting a day
        // does not refresh the list again.
        if (startInt > intDate || endInt < intDate || !(IntentUtils.isEmpty(localDate) || localDate != date)) return
        localDate = date
        mViewDelegate.refreshList()
        // The reminder logic compares the delegate's selected time, not only the date passed in.
        val selectedInt = sdf.format(mViewDelegate.selectedTime).toInt()
        // The reminder shows only for the selected day, while the task is not ended and that day
        // has no entry in dateMarks.
        if (selectedInt == intDate) {
            if (!mViewDelegate.isEnded() && !mViewDelegate.calendarAdapter.dateMarks.keys.contains(dateString)) {
                mViewDelegate.remindTv.visibility = View.VISIBLE
            } else {
                mViewDelegate.remindTv.visibility = View.GONE
            }
        } else {
            mViewDelegate.remindTv.visibility = View.GONE
        }
    }

    /**
     * onUploadSuccess fires once per uploaded file, onUploadFailed at most once and stops the
     * chain, and onFinish only after every file succeeded.
     */
    private interface UploadCallback {
        fun onUploadSuccess(url: String)

        fun onUploadFailed()

        fun onFinish()
    }
}
