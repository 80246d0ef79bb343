package com.zero.xbzx.ui.photopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Opens [PhotoPickerActivity] for a result (request [REQUEST_CODE]): up to setPhotoCount photos of
 * the device's gallery, the already picked ones preselected; the result carries the paths under
 * [KEY_SELECTED_PHOTOS], or one camera shot under "photo_path".
 */
object PhotoPicker {
    const val REQUEST_CODE = 233
    const val KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS"
    const val EXTRA_MAX_COUNT = "MAX_COUNT"
    const val EXTRA_SHOW_CAMERA = "SHOW_CAMERA"
    const val EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS"

    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private var count = 9
        private var showCamera = true
        private var selected: ArrayList<String> = ArrayList()

        fun setPhotoCount(count: Int) = apply { this.count = count }

        fun setShowCamera(show: Boolean) = apply { showCamera = show }

        fun setSelected(photos: List<String>?) = apply { selected = ArrayList(photos ?: emptyList()) }

        private fun intent(context: Context) = Intent(context, PhotoPickerActivity::class.java)
            .putExtra(EXTRA_MAX_COUNT, count)
            .putExtra(EXTRA_SHOW_CAMERA, showCamera)
            .putStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS, selected)

        fun start(activity: Activity) = activity.startActivityForResult(intent(activity), REQUEST_CODE)

        fun start(context: Context, fragment: Fragment) = fragment.startActivityForResult(intent(context), REQUEST_CODE)
    }
}
