/*
 * Collects a calligraphy work submission for the CalligraphyInfo passed in the launching intent:
 * photos, one video, a title, a category, and teacher and parent contact details. Picker and
 * camera screens return their results through onActivityResult, which feeds the photo grid in the
 * WorksView delegate or sets videoPath. On the next button, onClick validates every field in
 * order. Then uploadArts sends the photos, its success callback calls uploadVideo, and that
 * callback hands the filled info to the presenter's submitWork. System back and the title bar icon
 * both go through onBackPressed, which asks for confirmation when anything has been entered.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zero.hyzx.student.R
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.upload.UploadManager
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.IdCardValidator
import com.zero.xbzx.common.utils.CacheDirUtils
import com.zero.xbzx.common.utils.FileUtils2
import com.zero.xbzx.common.utils.KeyboardUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.FileTypeMapper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.AppStorage
import com.zero.xbzx.module.calligraphy.data.WorksPresenter
import com.zero.xbzx.module.calligraphy.view.WorksView
import com.zero.xbzx.module.evaluation.media.picker.CalligraphyPicker
import com.zero.xbzx.ui.TitleBarLayout
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.ui.dialog.StartCameraDialog
import com.zero.xbzx.video.player.VideoPlayer as VideoCallback
import com.zero.xbzx.widget.HintSizeEditText
import com.zero.xbzx.widget.HintSizeTextView

import java.io.File

class WorksActivity : AppBaseActivity<WorksView, WorksPresenter>(), View.OnClickListener {

    /**
     * Work being edited. It is set only from the intent extra. Its category is written by the
     * popup menu, and the remaining form fields are copied in by onClick on submit.
     */
    private var info: CalligraphyInfo? = null
    /**
     * Local path of the chosen video, set by camera or gallery results or by setVideoPath. Submit
     * refuses to continue while it is null or blank.
     */
    private var videoPath: String? = null

    /**
     * Request codes passed to the camera and gallery pickers and matched again in
     * onActivityResult.
     */
    val videoRequestCode = 1
    val picRequestCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Click listeners are wired only when the extra is a CalligraphyInfo. Otherwise the screen
        // shows an error toast and no view handles clicks, so the submit branch can only run with
        // info set.
        val obj = intent.getSerializableExtra("info")
        if (obj is CalligraphyInfo) {
            info = obj
            mViewDelegate.initPhotoGrid()

            IntentUtils.setClickListeners(this,
                    findViewById<ConstraintLayout>(R.id.nameLayout),
                    findViewById<ConstraintLayout>(R.id.teacherLayout),
                    findViewById<ConstraintLayout>(R.id.teacherPhoneLayout),
                    findViewById<ConstraintLayout>(R.id.parentLayout),
                    findViewById<ConstraintLayout>(R.id.parentPhoneLayout),

                    findViewById<TextView>(R.id.nextTv),

                    findViewById<ImageView>(R.id.videoIv),
                    findViewById<ImageView>(R.id.videoContentIv),
                    findViewById<ImageView>(R.id.closeIv),
                    findViewById<HintSizeTextView>(R.id.typeTv),
                    findViewById<TitleBarLayout>(R.id.titleView).leftIconView
            )
        } else {
            mViewDelegate.showToast("数据错误")
        }
    }

    override fun getViewDelegateClass(): Class<WorksView> {
        return WorksView::class.java
    }

    override fun getDataBinder(): WorksPresenter {
        return WorksPresenter()
    }

    /**
     * Used by the category popup listeners, which write the chosen category onto the returned
     * object.
     */
    fun getInfo(): CalligraphyInfo? {
        return info
    }

    fun setVideoPath(path: String?) {
        videoPath = path
    }

    /**
     * There are two independent checks. RESULT_OK results carry photos or a gallery video, while
     * result code 101 for the video request code carries a recorded video path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (IntentUtils.isValid(data)) {
                // Codes 233 and 666 return either a single new photo under photo_path, which is
                // appended to the grid, or the whole selection under SELECTED_PHOTOS, which
                // replaces the grid. A missing or empty selection clears it.
                if (requestCode == 233 || requestCode == 666) {
                    if (data!!.hasExtra("photo_path")) {
                        val path = data.getStringExtra("photo_path")!!
                        mViewDelegate.addPhoto(path)
                    } else {
                        val paths = data.getStringArrayListExtra("SELECTED_PHOTOS")
                        if (paths == null || paths.isEmpty()) {
                            mViewDelegate.updatePhotos(ArrayList())
                        } else {
                            mViewDelegate.updatePhotos(paths)
                        }
                    }
                } else if (requestCode == picRequestCode) {
                    val obj = data!!.getSerializableExtra("selectItems")
                    if (obj is ArrayList<*>) {
                        if (obj.isNotEmpty()) {
                            // Only the first selected item is used. Its file type is resolved from
                            // its path and the cache root directory derived from that path.
                            val list = obj as ArrayList<com.xzh.imagepicker.bean.MediaFile>
                            val localPath = list[0].path
                            val rootDir = CacheDirUtils.getRootDir(localPath)
                            val fileType = FileTypeMapper.getFileType(rootDir, localPath)
                            if (fileType == null) {
                                ToastUtils.show("不支持此文件")
                            } else if ("video" == fileType) {
                                // A video whose size, as returned by getFileSize with mode 3,
                                // exceeds 100 is rejected and videoPath keeps its old value. For
                                // example, a result of 120 only shows the size toast.
                                var fileSize = FileUtils2.getFileSize(localPath, 3)
                                if (fileSize > 100) {
                                    ToastUtils.showLong("视频文件大小不能超过100M")
                                } else {
                                    videoPath = localPath
                                    mViewDelegate.showVideo(localPath)
                                }
                            } else {
                                ToastUtils.show("请选择视频文件")
                            }
                        }
                    }
                }
            }
        }
        // This is not an else branch, so it is evaluated even after the RESULT_OK block. A missing
        // or blank video_path is ignored.
        if (resultCode == 101) {
            if (requestCode == videoRequestCode) {
                if (IntentUtils.isValid(data)) {
                    val path = data!!.getStringExtra("video_path")
                    if (!(path == null || path.isBlank())) {
                        videoPath = path
                        mViewDelegate.showVideo(path)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // With at most one grid item, back exits directly only when the info's category and
        // parent, videoPath and all five text fields are blank. Any non-blank value, or more than
        // one grid item, leads to the discard dialog. For example, one grid item, blank fields and
        // only a category picked from the popup still show the dialog.
        if (mViewDelegate.mPhotoAdapter.itemCount <= 1) {
            val info = this.info
            // Without info there is no draft to guard, so back exits at once.
            if (info == null) {
                super.onBackPressed()
                return
            }
            var str = info.category
            if (str == null || str.isBlank()) {
                str = info.parent
                if (str == null || str.isBlank()) {
                    str = videoPath ?: ""
                    if (str == null || str.isBlank()) {
                        str = findViewById<HintSizeEditText>(R.id.nameEdit).text.toString()
                        if (str == null || str.isBlank()) {
                            str = findViewById<HintSizeEditText>(R.id.teacherEdit).text.toString()
                            if (str == null || str.isBlank()) {
                                str = findViewById<HintSizeEditText>(R.id.teacherPhoneEdit).text.toString()
                                if (str == null || str.isBlank()) {
                                    str = findViewById<HintSizeEditText>(R.id.parentEdit).text.toString()
                                    if (str == null || str.isBlank()) {
                                        str = findViewById<HintSizeEditText>(R.id.parentPhoneEdit).text.toString()
                                        if (str == null || str.isBlank()) {
                                            super.onBackPressed()
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        showDiscardDialog()
    }

    /**
     * The positive button dismisses the dialog and finishes the activity without going through
     * super.onBackPressed. The cancel button only dismisses the dialog.
     */
    private fun showDiscardDialog() {
        val b = CommDialog(this)
        b.setContentTitle("温馨提示")
                .setMessage("确定放弃输入的内容吗？")
                .setPositiveButton("确定", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        b.dismiss()
                        finish()
                    }
                })
                .setCancleButton("取消", DismissOnClickListener(b)).show()
    }

    override fun onClick(v: View) {
        // Taps that ClickUtils.isFastClick flags are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }

        // Views are matched by identity against fresh findViewById lookups. Each row layout tap
        // moves focus to its own EditText.
        if (v == findViewById<ConstraintLayout>(R.id.nameLayout)) {
            val nameEdit = findViewById<HintSizeEditText>(R.id.nameEdit)
            focusEditText(nameEdit)
        } else if (v == findViewById<ConstraintLayout>(R.id.teacherLayout)) {
            val teaEdit = findViewById<HintSizeEditText>(R.id.teacherEdit)
            focusEditText(teaEdit)
        } else if (v == findViewById<ConstraintLayout>(R.id.teacherPhoneLayout)) {
            val teaPhoneEdit = findViewById<HintSizeEditText>(R.id.teacherPhoneEdit)
            focusEditText(teaPhoneEdit)
        } else if (v == findViewById<ConstraintLayout>(R.id.parentLayout)) {
            val parentEdit = findViewById<HintSizeEditText>(R.id.parentEdit)
            focusEditText(parentEdit)
        } else if (v == findViewById<ConstraintLayout>(R.id.parentPhoneLayout)) {
            val parentPhoneEdit = findViewById<HintSizeEditText>(R.id.parentPhoneEdit)
            focusEditText(parentPhoneEdit)
        } else if (v == findViewById<ImageView>(R.id.videoIv)) {
            showCameraDialog()
        } else if (v == findViewById<ImageView>(R.id.videoContentIv)) {
            VideoCallback.play(this, findViewById<ImageView>(R.id.videoContentIv), this.videoPath, null)
        } else if (v == findViewById<ImageView>(R.id.closeIv)) {
            mViewDelegate.hideVideo()
        } else if (v == findViewById<HintSizeTextView>(R.id.typeTv)) {
            showCategoryMenu()
        } else if (v == findViewById<TitleBarLayout>(R.id.titleView).leftIconView) {
            onBackPressed()
        } else if (v == findViewById<TextView>(R.id.nextTv)) {
            // Validation follows screen order and stops at the first failure with a toast. The
            // grid needs at least two items, then come the video, title, category, teacher name
            // and phone, and parent name and phone. Both phone numbers must also pass
            // IdCardValidator.isPhoneNumber.
            if (mViewDelegate.mPhotoAdapter.itemCount < 2) {
                mViewDelegate.showToast("请上传品图片")
                return
            }
            val videoPath = this.videoPath
            if (videoPath == null || videoPath.isBlank()) {
                mViewDelegate.showToast("请上传制作视频")
                return
            }
            val nameEdit = findViewById<HintSizeEditText>(R.id.nameEdit)
            val title = nameEdit.text.toString()
            if (title.isBlank()) {
                mViewDelegate.showToast("请输入作品名称")
                return
            }

            // info is non-null here because the click listeners are registered only after onCreate
            // has assigned it.
            val info = this.info!!
            val category = info.category
            if (category == null || category.isBlank()) {
                mViewDelegate.showToast("请选择作品类型")
                return
            }
            val teaEdit = findViewById<HintSizeEditText>(R.id.teacherEdit)
            val tea = teaEdit.text.toString()
            if (tea.isBlank()) {
                mViewDelegate.showToast("请输入指导老师信息")
                return
            }
            val teaPhoneEdit = findViewById<HintSizeEditText>(R.id.teacherPhoneEdit)
            val phone = teaPhoneEdit.text.toString()
            if (phone.isBlank()) {
                mViewDelegate.showToast("请输入指导老师手机号")
                return
            }
            if (!IdCardValidator.isPhoneNumber(phone)) {
                mViewDelegate.showToast("请输入正确的指导老师手机号")
                return
            }
            val parentEdit = findViewById<HintSizeEditText>(R.id.parentEdit)
            val parent = parentEdit.text.toString()
            if (parent.isBlank()) {
                mViewDelegate.showToast("请输入家长姓名")
                return
            }
            val parentPhoneEdit = findViewById<HintSizeEditText>(R.id.parentPhoneEdit)
            val paPhone = parentPhoneEdit.text.toString()
            if (paPhone.isBlank()) {
                mViewDelegate.showToast("请输入家长电话")
                return
            }
            if (!IdCardValidator.isPhoneNumber(paPhone)) {
                mViewDelegate.showToast("请输入正确的家长电话")
                return
            }
            // The loading dialog is dismissed by the upload callbacks on failure or on an empty
            // result. The form values are copied into info after the uploadArts call.
            mViewDelegate.showLoading("数据提交中...")
            uploadArts()

            val info2 = this.info!!
            info2.artname = title
            info2.teacher = tea
            info2.teaPhone = phone
            info2.parent = parent
            info2.parentPhone = paPhone
        }
    }

    /**
     * Shows a drop-down under the type label with two choices. Each choice writes the same text to
     * the label and to info.category, then closes the popup.
     */
    private fun showCategoryMenu() {
        val mPopView = View.inflate(applicationContext, R.layout.popup_category, null)
        val b = PopupWindow(mPopView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true)
        mPopView.findViewById<View>(R.id.attackView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val tv = findViewById<HintSizeTextView>(R.id.typeTv)
                tv.text = "硬笔书法"
                val info = getInfo()!!
                info.category = "硬笔书法"
                b.dismiss()
            }

        })
        mPopView.findViewById<View>(R.id.nameView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val tv = findViewById<HintSizeTextView>(R.id.typeTv)
                tv.text = "软笔书法"
                val info = getInfo()!!
                info.category = "软笔书法"
                b.dismiss()
            }
        })
        b.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Setting a background drawable, even a transparent one, is what lets the PopupWindow
        // close on an outside tap.
        b.setBackgroundDrawable(ColorDrawable(0x00000000))
        b.setOutsideTouchable(true)
        b.setTouchable(true)
        b.showAsDropDown(findViewById<HintSizeTextView>(R.id.typeTv), 0, 0)
    }

    /**
     * Offers to record a video or pick one from the gallery. Recording needs camera and storage
     * permission and requests it if missing, while the gallery opens without a permission check.
     */
    private fun showCameraDialog() {
        AppStorage.ensureDirs()
        val dialog = StartCameraDialog(this)
        dialog.setVideo(true)
        dialog.updateUIForUpdateAvatar()
        dialog.setOnItemClickListener(object : StartCameraDialog.OnItemClickListener {
            override fun onStartCapture() {
                if (checkPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The recorded video comes back under videoRequestCode and is handled by the
                    // result code 101 branch of onActivityResult.
                    CalligraphyPicker.openCamera(this@WorksActivity, videoRequestCode, ArrayList(), null)
                } else {
                    requestPermission("获取照片需要申请开通系统拍照权限和相册访问权限", arrayOf(
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), object : PermissionCallback {
                        override fun onGetPermission() {
                            CalligraphyPicker.openCamera(this@WorksActivity, videoRequestCode, ArrayList(), null)
                        }

                        override fun onPermissionDenied() {
                            ToastUtils.showLong("需要开通系统拍照和访问相册权限，请到设置中打开权限！")
                        }
                    })
                }
            }

            override fun onPicImage() {
                CalligraphyPicker.openGallery(this@WorksActivity, picRequestCode)
            }
        })

        dialog.show()
    }

    /**
     * Puts the cursor after the last character before showing the keyboard, so typing appends to
     * any existing text.
     */
    private fun focusEditText(edit: EditText) {
        edit.requestFocus()
        edit.setSelection(edit.text.toString().length)
        KeyboardUtils.showKeyboard(edit)
    }

    private val uploadFolder = "calligraphy"
    /**
     * Builds files from the grid items after removing the first entry equal to "1", then uploads
     * them to the calligraphy folder. A non-empty URL list is stored in info.arts and starts the
     * video upload, while a null or empty list counts as failure.
     */
    private fun uploadArts() {
        val fileList = ArrayList<File>()
        val paths = ArrayList<String>()
        paths.addAll(mViewDelegate.mPhotoAdapter.items)
        paths.remove("1")
        for (path in paths) {
            fileList.add(File(path))
        }
        UploadManager.getInstance().uploadFiles(fileList, uploadFolder, object : UploadManager.ArtsUploadCallback {
            override fun onSuccess(paths: MutableList<String>?) {
                if (paths == null || paths.isEmpty()) {
                    LoadingUtils.dismiss()
                    ToastUtils.show("提交失败")
                    return
                }

                info!!.arts = paths
                uploadVideo()
            }

            override fun onFailure(error: Throwable?) {
                LoadingUtils.dismiss()
                ToastUtils.show("提交失败")
            }

        })
    }

    private fun uploadVideo() {
        val path = videoPath!!
        // The upload name is video_ plus the last path segment. For example, dir/clip.mp4 becomes
        // video_clip.mp4.
        val name = path.substring(path.lastIndexOf("/") + 1)
        UploadManager.getInstance().uploadFile(File(path), "video_" + name, object : UploadManager.VideoUploadCallback {
            override fun onSuccess(url: String?) {
                // A non-blank URL is stored in info.videoUrl and the whole info is submitted
                // through mBinder. A blank URL is handled like an upload failure.
                if (url == null || url.isBlank()) {
                    LoadingUtils.dismiss()
                    ToastUtils.show("提交失败")
                    return
                }
                info!!.videoUrl = url
                mBinder.submitWork(info!!)
            }

            override fun onFailure(error: Throwable?) {
                LoadingUtils.dismiss()
                ToastUtils.show("提交失败")
            }

            // Progress updates are ignored, and the loading dialog shown in onClick stays
            // unchanged.
            override fun onProgress(progress: Double) {
            }

        })
    }
}
