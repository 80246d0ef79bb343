/*
 * Records one video for the picker. It first creates an empty entry in the shared video store,
 * lets the device camera app write the recording into it, then reads the entry's file path back
 * and returns it with CalligraphyPicker.RESULT_VIDEO under "video_path". The entry's Uri is the
 * only state, and it is saved across recreation so the result can still be matched. When no path
 * comes back the entry is deleted, so a cancelled recording leaves nothing in the gallery.
 */
package com.zero.xbzx.module.evaluation.media.picker

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.zero.xbzx.common.utils.ToastUtils

/** Records one video with the device camera into the gallery and hands its path back ([CalligraphyPicker.openCamera]). */
class VideoCaptureActivity : Activity() {
    private var output: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the camera app is already running, so only the Uri is restored and
        // capture is not started again.
        if (savedInstanceState != null) {
            output = savedInstanceState.getParcelable("output")
            return
        }
        val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues())
        if (uri == null) {
            ToastUtils.show("无法打开相机")
            finish()
            return
        }
        output = uri
        try {
            startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), 1)
        } catch (e: Exception) {
            contentResolver.delete(uri, null, null)
            ToastUtils.show("无法打开相机")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("output", output)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = output ?: return finish()
        val path = if (resultCode == Activity.RESULT_OK) {
            contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } else null
        if (path == null) {
            contentResolver.delete(uri, null, null)
        } else {
            setResult(CalligraphyPicker.RESULT_VIDEO, Intent().putExtra("video_path", path))
        }
        finish()
    }
}
