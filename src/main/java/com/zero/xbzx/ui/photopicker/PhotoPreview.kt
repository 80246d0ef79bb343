package com.zero.xbzx.ui.photopicker

import android.app.Activity
import android.content.Intent

/**
 * Opens [PhotoPreviewActivity] for a result (request [REQUEST_CODE]) on the given photos; with the
 * delete button the user may drop some, and the result lists the photos left under
 * [PhotoPicker.KEY_SELECTED_PHOTOS].
 */
object PhotoPreview {
    const val REQUEST_CODE = 666
    const val EXTRA_PHOTOS = "PHOTOS"
    const val EXTRA_CURRENT_ITEM = "CURRENT_ITEM"
    const val EXTRA_SHOW_DELETE = "SHOW_DELETE"

    @JvmStatic
    fun builder() = Builder()

    class Builder {
        private var photos: ArrayList<String> = ArrayList()
        private var current = 0
        private var showDelete = true

        fun setPhotos(photos: List<String>) = apply { this.photos = ArrayList(photos) }

        fun setCurrentItem(position: Int) = apply { current = position }

        fun setShowDeleteButton(show: Boolean) = apply { showDelete = show }

        fun start(activity: Activity) = activity.startActivityForResult(
            Intent(activity, PhotoPreviewActivity::class.java)
                .putStringArrayListExtra(EXTRA_PHOTOS, photos)
                .putExtra(EXTRA_CURRENT_ITEM, current)
                .putExtra(EXTRA_SHOW_DELETE, showDelete),
            REQUEST_CODE
        )
    }
}
