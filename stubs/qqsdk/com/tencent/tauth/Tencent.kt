// Stand-in for the QQ open SDK com.tencent.tauth.Tencent: without the QQ SDK a share cannot be handed to QQ, so it reports "QQ not installed" or cancelled.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class Tencent private constructor(val appId: String?, private val context: Context) {

    companion object {
        /** Request code of QQ's share screen, as the real SDK uses it. */
        const val REQUEST_QQ_SHARE = 10103
        const val ERROR_QQ_NOT_INSTALLED = -6
        private const val QQ_PACKAGE = "com.tencent.mobileqq"

        @JvmStatic
        fun createInstance(appId: String?, context: Context): Tencent = Tencent(appId, context.applicationContext)

        /**
         * Passes a result of QQ's share screen to the listener: RESULT_OK is a completed share,
         * anything else a cancel. False for other request codes.
         */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            if (requestCode != REQUEST_QQ_SHARE) return false
            if (resultCode == Activity.RESULT_OK) listener?.onComplete(data?.extras ?: Bundle()) else listener?.onCancel()
            return true
        }
    }

    fun isQQInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(QQ_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** QQ not installed: onError(ERROR_QQ_NOT_INSTALLED); installed: onCancel, as nothing can be handed to it here. */
    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener?) {
        if (!isQQInstalled(activity ?: context)) {
            listener?.onError(UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "package $QQ_PACKAGE not found"))
        } else {
            listener?.onCancel()
        }
    }
}
