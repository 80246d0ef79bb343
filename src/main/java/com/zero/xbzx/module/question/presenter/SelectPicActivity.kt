/*
 * Starts the camera or a gallery picker on a fresh start, and copies the picture it gets back into
 * a JPEG in the cache. It then either returns that file's path to the calling activity, or for
 * enterType 0 uploads the picture, asks the question through StudentAnswerApi and opens
 * QuestionPayActivity. A cancelled pick, a picture that cannot be read, or no app that can handle
 * the pick all close the screen. It sets no layout, so it only passes results along.
 */
package com.zero.xbzx.module.question.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.api.chat.model.AskQuestionParams
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.entities.AskResult
import com.zero.xbzx.api.question.StudentAnswerApi
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.upload.UploadManager
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.login.model.UserPrefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo ("is_ordinary_camera") or picks one from the gallery. Started for a result it returns
 * the picture's file as "photo_path"; started to ask a question ("enterType" 0) it goes on to the
 * question: the picture is uploaded, the question asked, and its new group goes on to the payment with
 * "question_entrance", "select_Teacher_card_id" and "question_select_teacher_info" passed on.
 */
class SelectPicActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After re-creation the picker started earlier is still open and its result still arrives
        // in onActivityResult, so it must not be started a second time.
        if (savedInstanceState != null) return
        val pick = if (intent.getBooleanExtra("is_ordinary_camera", false)) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // With no camera or gallery app, startActivityForResult would throw
        // ActivityNotFoundException; the screen closes instead.
        if (pick.resolveActivity(packageManager) == null) {
            finish()
            return
        }
        startActivityForResult(pick, REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        // A cancelled pick, missing data or a failed copy all give a null path.
        val path = if (resultCode == Activity.RESULT_OK && data != null) savePicture(data) else null
        if (path == null) {
            finish()
            return
        }
        // callingActivity is set only when this screen was started for a result, and that case is
        // checked before enterType. When neither case applies, the picture is saved and the screen
        // just closes.
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("photo_path", path))
        } else if (intent.getIntExtra("enterType", -1) == 0) {
            // ask closes the screen itself once the question goes through or fails, so the finish
            // below is skipped.
            ask(File(path))
            return
        }
        finish()
    }

    /** Uploads the picture and asks the question; the new question group goes on to its payment. */
    private fun ask(picture: File) {
        UploadManager.getInstance().upload(listOf(picture), object : UploadManager.ArtsUploadCallback {
            override fun onSuccess(urls: List<String>) {
                val params = AskQuestionParams()
                // The uploaded URLs are joined with commas, so a list of "a" and "b" becomes
                // "a,b".
                params.imageUrls = urls.joinToString(",")
                params.education = UserPrefs.getEducation()
                // The teacher username is set only when that extra is a ReportTeacherEntity;
                // otherwise it stays null.
                params.teacherUsername = (intent.getSerializableExtra("question_select_teacher_info") as? ReportTeacherEntity)?.username
                // Responses pass through ResultUtils.processorResult before they reach the main
                // thread. Any error in the chain goes to onFailure, which toasts and closes the
                // screen.
                RetrofitHelper.create(StudentAnswerApi::class.java)
                    .askQuestion(params.education, params.subjectvalue, params.imageUrls, params.teacherUsername)
                    .subscribeOn(Schedulers.io())
                    .flatMap { ResultUtils.processorResult(it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ pay(params, it.result!!) }, ::onFailure)
            }

            override fun onFailure(error: Throwable) {
                ToastUtils.show(error.message)
                // Closing on failure returns the user to the screen that started this one.
                finish()
            }
        })
    }

    private fun pay(params: AskQuestionParams, result: AskResult) {
        val group = AoGroup()
        // The payment screen gets a group holding only the new groupId and its subject.
        group.groupId = result.groupId
        group.subjectvalue = result.subjectvalue
        // the question goes on with the subject it was asked in (none given: empty, any teacher)
        params.subjectvalue = result.subjectvalue ?: ""
        val ask = Intent().setClassName(this, "com.zero.xbzx.module.question.presenter.QuestionPayActivity")
            .putExtra("groupInfo", group)
            .putExtra("questionParms", params)
            .putExtra("question_entrance", intent.getIntExtra("question_entrance", 0))
            .putExtra("select_Teacher_card_id", intent.getStringExtra("select_Teacher_card_id"))
            .putExtra("question_select_teacher_info", intent.getSerializableExtra("question_select_teacher_info"))
        // This screen's own extras are passed on, so the payment screen sees the same entrance,
        // card id and teacher.
        startActivity(ask)
        // A homework-correction upload: the homework list refreshes.
        if (intent.getIntExtra("question_entrance", 0) == 2) EventBus.getInstance().post(BusEvent("event_home_work_upload"))
        // Closing after startActivity means leaving the payment screen skips past this one.
        finish()
    }

    private fun savePicture(data: Intent): String? {
        // The timestamp in the name keeps pictures saved at different milliseconds from
        // overwriting each other.
        val file = File(cacheDir, "pic_${System.currentTimeMillis()}.jpg")
        val uri: Uri? = data.data
        // Gallery picks, and cameras that return a content URI, are copied byte for byte into the
        // cache file.
        if (uri != null) {
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            } ?: return null
            return file.absolutePath
        }
        // A camera started without an output target returns only a small Bitmap under "data"; that
        // thumbnail is saved as a JPEG at quality 90.
        val thumbnail = data.extras?.get("data") as? Bitmap ?: return null
        FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    companion object {
        /**
         * onActivityResult ignores results that carry any other request code.
         */
        private const val REQUEST_PICK = 1
    }
}
