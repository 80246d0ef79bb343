package com.zero.xbzx.module.evaluation.media.picker

import android.app.Activity
import android.content.Intent

/**
 * The works form's video sources: [openCamera] records one with the device camera (the result comes
 * back with result code [RESULT_VIDEO] and the file under "video_path"); [openGallery] lets the user
 * pick one of the device's videos (RESULT_OK, "selectItems" = a list of one MediaFile).
 */
object CalligraphyPicker {
    const val RESULT_VIDEO = 101

    @JvmStatic
    fun openCamera(activity: Activity, requestCode: Int, selected: ArrayList<String>?, title: String?) {
        activity.startActivityForResult(Intent(activity, VideoCaptureActivity::class.java), requestCode)
    }

    @JvmStatic
    fun openGallery(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, VideoPickerActivity::class.java), requestCode)
    }
}
