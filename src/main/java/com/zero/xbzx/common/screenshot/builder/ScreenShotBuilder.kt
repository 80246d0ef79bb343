/*
 * Collects a view, an optional target file and a callback; build() fixes them into a ScreenShot
 * whose start() captures the view on the calling thread and reports through the callback. The file
 * path is used only when saving was switched on.
 */
package com.zero.xbzx.common.screenshot.builder

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.zero.xbzx.common.screenshot.callback.ScreenShotCallback
import com.zero.xbzx.common.utils.ImageUtils
import java.io.File

/** Takes a picture of a View's whole content (optionally saved to a JPEG file) and reports to its callback. */
class ScreenShotBuilder(private val context: Context) {
    private var view: View? = null
    private var saveToFile = false
    private var filePath: String? = null
    private var callback: ScreenShotCallback? = null

    fun setView(view: View?) = apply { this.view = view }

    fun setSaveToFile(save: Boolean) = apply { saveToFile = save }

    fun setFilePath(path: String?) = apply { filePath = path }

    fun setCallback(callback: ScreenShotCallback?) = apply { this.callback = callback }

    /**
     * A path set without setSaveToFile(true) is dropped here; saving switched on with no path also
     * writes nothing.
     */
    fun build(): ScreenShot = ScreenShot(view, if (saveToFile) filePath else null, callback)

    class ScreenShot internal constructor(
        private val view: View?,
        private val filePath: String?,
        private val callback: ScreenShotCallback?
    ) {
        fun start() {
            // onStart is reported before any check, so a failed capture still sees onStart
            // followed by onFail.
            callback?.onStart()
            val target = view
            // A view with zero width or height has not been laid out yet, and capturing it fails
            // with ERROR_NO_VIEW.
            if (target == null || target.width <= 0 || target.height <= 0) {
                callback?.onFail(ERROR_NO_VIEW, "no laid-out view to capture")
                return
            }
            val bitmap: Bitmap = ImageUtils.viewToBitmap(target)
            val saved = filePath != null && ImageUtils.saveBitmap(bitmap, File(filePath))
            if (filePath != null && !saved) {
                callback?.onFail(ERROR_SAVE, "cannot write $filePath")
                return
            }
            // The flag is true only when a file was written; with no path it is false and the
            // bitmap exists only in memory.
            callback?.onSuccess(bitmap, saved)
        }
    }

    companion object {
        const val ERROR_NO_VIEW = 1
        const val ERROR_SAVE = 2
    }
}
