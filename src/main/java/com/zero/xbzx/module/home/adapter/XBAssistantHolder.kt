/*
 * Shows a fixed home-list row whose tap plays a tutorial video, with playback gated on an SD card
 * and on storage permissions. The constructor sets the row's styled text and click handler once,
 * so every row built this way shows the same content. A tap calls playVideo, which checks for the
 * card and then the permissions. It either plays at once, or asks the top activity to request the
 * permissions and plays from the grant callback.
 */
package com.zero.xbzx.module.home.adapter

import android.Manifest
import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper
import com.zero.xbzx.video.player.VideoPlayer

class XBAssistantHolder(itemView: View, context: Context) :
        ChatBaseHolder(itemView) {
    private val latestMessageView: TextView = itemView.findViewById(R.id.tv_latest_message)

    override fun bind(group: AoGroup?, listener: OnGroupItemClickListener?, position: Int) {

    }

    init {
        itemView.setOnClickListener {
            //播放
            playVideo("http://media.example/official/study_v3.mp4")
        }
        // Html.fromHtml turns the font and u tags into a colored, underlined span inside the
        // TextView, so only the second phrase is highlighted.
        latestMessageView.text = Html.fromHtml("欢迎学霸，<font color=\"#008CFF\"><u>1分钟教你如何快速解决学习难题</u></font>")
    }

    /**
     * Stops with a toast when FileHelper reports no SD card. Playback and any permission prompt go
     * through whatever activity is on top of ActivityStack, not through the context passed to this
     * holder.
     */
    fun playVideo(url: String) {
        val sdCardExist = FileHelper.isSdCardExist()
        if (!sdCardExist) {
            ToastUtils.show(App.instance().getApplicationContext().getString(R.string.no_sdcard))
            return
        }
        val application = App.instance()
        if (PermissionUtils.checkPermissions(application.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            VideoPlayer.play(ActivityStack.instance().topActivity(), null, url, "")
        } else {
            // requestPermission is called on the top activity, which must be a BaseActivity
            // subclass for this cast to succeed.
            val activity = ActivityStack.instance().topActivity() as BaseActivity<*, *>
            activity.requestPermission("播放视频需要文件读写权限，是否允许?", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : PermissionCallback {
                        override fun onGetPermission() {
                            VideoPlayer.play(ActivityStack.instance().topActivity(), null, url, "")
                        }

                        // On denial only a short toast is shown, and no retry is made.
                        override fun onPermissionDenied() {
                            Toast.makeText(App.instance().applicationContext,
                                    "没有相关权限，播放失败！", Toast.LENGTH_SHORT).show()
                        }
                    })
        }
    }


}
