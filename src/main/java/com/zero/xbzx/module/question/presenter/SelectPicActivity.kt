package com.zero.xbzx.module.question.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.api.chat.model.AskQuestionParams
import com.zero.xbzx.module.login.model.UserPrefs
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo ("is_ordinary_camera") or picks one from the gallery. Started for a result it returns
 * the picture's file as "photo_path"; started to ask a question ("enterType" 0) it goes on to the
 * question's payment with the picture, passing on "question_entrance", "select_Teacher_card_id" and
 * "question_select_teacher_info".
 */
class SelectPicActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val pick = if (intent.getBooleanExtra("is_ordinary_camera", false)) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        if (pick.resolveActivity(packageManager) == null) {
            finish()
            return
        }
        startActivityForResult(pick, REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        val path = if (resultCode == Activity.RESULT_OK && data != null) savePicture(data) else null
        if (path == null) {
            finish()
            return
        }
        if (callingActivity != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("photo_path", path))
        } else if (intent.getIntExtra("enterType", -1) == 0) {
            val params = AskQuestionParams()
            params.imageUrls = path
            params.education = UserPrefs.getEducation()
            val ask = Intent().setClassName(this, "com.zero.xbzx.module.question.presenter.QuestionPayActivity")
                .putExtra("questionParms", params)
                .putExtra("question_entrance", intent.getIntExtra("question_entrance", 0))
                .putExtra("select_Teacher_card_id", intent.getStringExtra("select_Teacher_card_id"))
                .putExtra("question_select_teacher_info", intent.getSerializableExtra("question_select_teacher_info"))
            startActivity(ask)
        }
        finish()
    }

    private fun savePicture(data: Intent): String? {
        val file = File(cacheDir, "pic_${System.currentTimeMillis()}.jpg")
        val uri: Uri? = data.data
        if (uri != null) {
            contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { input.copyTo(it) }
            } ?: return null
            return file.absolutePath
        }
        val thumbnail = data.extras?.get("data") as? Bitmap ?: return null
        FileOutputStream(file).use { thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    companion object {
        private const val REQUEST_PICK = 1
    }
}
