/*
 * Checks whether given app packages are installed; the QQ check passes when either of its two
 * package names is present. One shared instance is returned, and the context given to getInstance
 * is ignored.
 */
package com.zero.xbzx.common.share

import android.content.Context
import android.content.pm.PackageManager

/** Which share targets (WeChat, QQ) are installed on the device. */
class ShareManager private constructor() {
    fun isWeChatInstalled(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

    fun isQQInstalled(context: Context): Boolean =
        isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim")

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which is turned
     * into false.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private val INSTANCE = ShareManager()

        @JvmStatic
        fun getInstance(context: Context): ShareManager = INSTANCE
    }
}
