package com.zero.xbzx.video.player

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import com.zero.xbzx.common.utils.ToastUtils
import java.io.File

/** Plays a video (a URL or a local file path) in the device's video player. */
object VideoPlayer {
    /**
     * Opens [url] in a player from [activity]; [anchor] (the tapped cover) and [title] are not needed by the
     * system player. Nothing happens without an Activity or a URL; a toast says so when no player is installed.
     */
    @JvmStatic
    fun play(activity: Activity?, anchor: View?, url: String?, title: String?) {
        if (activity == null || url.isNullOrBlank()) return
        // A local file goes to the player as a content:// URI with read access; a file:// URI
        // would throw when it leaves the app on Android 7+.
        val uri = if (url.startsWith("/")) FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(url)) else Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (!title.isNullOrEmpty()) intent.putExtra(Intent.EXTRA_TITLE, title)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show("没有可以播放视频的应用")
        }
    }
}
