// Stand-in for the app's WebRTC helper org.webrtc.RTCH264Util: tells whether the device's codec list (MediaCodecList) has an H.264 encoder and decoder.
package org.webrtc

import android.app.Application
import android.media.MediaCodecList
import android.widget.Toast

class RTCH264Util {

    interface IsSupportH264Listener {
        fun onSupport()
        fun onNoSupport()
        fun onDismiss()
    }

    private var listener: IsSupportH264Listener? = null

    fun setH264Listener(listener: IsSupportH264Listener?) {
        this.listener = listener
    }

    /**
     * Calls onSupport when the device can both encode and decode H.264 (video/avc); otherwise shows
     * noSupportHint as a toast, then calls onNoSupport and onDismiss.
     */
    fun isSupportH264(noSupportHint: String?) {
        if (hasH264()) {
            listener?.onSupport()
            return
        }
        if (!noSupportHint.isNullOrEmpty()) {
            currentApplication()?.let { Toast.makeText(it, noSupportHint, Toast.LENGTH_LONG).show() }
        }
        listener?.onNoSupport()
        listener?.onDismiss()
    }

    private fun hasH264(): Boolean {
        var encoder = false
        var decoder = false
        for (info in MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos) {
            if (info.supportedTypes.any { it.equals(H264_MIME, ignoreCase = true) }) {
                if (info.isEncoder) encoder = true else decoder = true
            }
        }
        return encoder && decoder
    }

    /** The running Application (ActivityThread.currentApplication), for the toast. */
    private fun currentApplication(): Application? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as? Application
    } catch (e: ReflectiveOperationException) {
        null
    }

    private companion object {
        const val H264_MIME = "video/avc"
    }
}
