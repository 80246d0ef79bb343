// Stand-in for libjepgturbo's compressor builder (com.medivh.libjepgturbo.jepgcompress): compresses a picture to JPEG on a background thread and reports on the main thread.
package com.medivh.libjepgturbo.jepgcompress

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

class JpegCompressor private constructor(builder: Builder) {

    companion object {
        private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "jpeg-compress").apply { isDaemon = true } }
        private val mainHandler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun with(context: Context): Builder = Builder(context.applicationContext)
    }

    interface OnCompressListener<T> {
        fun onStart()
        fun onSuccess(result: T)

        /** The picture at filePath could not be compressed. */
        fun onError(filePath: String?)
    }

    private val context: Context = builder.context
    private val maxWidth = builder.maxWidth
    private val maxHeight = builder.maxHeight
    private val targetDir: File = builder.targetDir?.let { File(it) } ?: context.cacheDir

    /**
     * onStart runs at once on the calling thread; the work runs on a background thread, and
     * onSuccess(new file) or onError(source path) on the main thread.
     */
    fun compress(file: File, listener: OnCompressListener<File>?) {
        listener?.onStart()
        executor.execute {
            val result = try {
                BitmapCompress.compress(file, targetDir, maxWidth, maxHeight)
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                if (result != null) listener?.onSuccess(result) else listener?.onError(file.absolutePath)
            }
        }
    }

    class Builder internal constructor(internal val context: Context) {
        internal var maxWidth = 1920
        internal var maxHeight = 1920
        internal var targetDir: String? = null

        /**
         * Asks for progressive JPEG. Android's Bitmap encoder writes baseline JPEG only, so the
         * output is baseline either way and the choice is not kept.
         */
        @Suppress("UNUSED_PARAMETER")
        fun progressive(progressive: Boolean): Builder = this
        fun maxWidth(maxWidth: Int): Builder = apply { this.maxWidth = maxWidth }
        fun maxHeight(maxHeight: Int): Builder = apply { this.maxHeight = maxHeight }

        /** Folder for the compressed files; the app's cache folder when not set. */
        fun targetDir(dir: String?): Builder = apply { targetDir = dir }

        fun build(): JpegCompressor = JpegCompressor(this)
    }
}
