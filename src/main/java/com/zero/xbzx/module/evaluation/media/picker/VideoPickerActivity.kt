/*
 * Lists the device's videos as one row per file name and returns the one the user taps. The paths
 * are read once in onCreate from the shared video store, newest added first, keeping only non-null
 * paths whose file still exists. The list view reads that same array through an inline adapter. A
 * tap wraps the path in a single MediaFile inside an ArrayList under "selectItems" and returns it
 * with RESULT_OK.
 */
package com.zero.xbzx.module.evaluation.media.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.xzh.imagepicker.bean.MediaFile
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ToastUtils
import java.io.File

/** The device's videos, newest first; a tap returns that one ([CalligraphyPicker.openGallery]). */
class VideoPickerActivity : Activity() {
    private val videos = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA),
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")?.use {
                while (it.moveToNext()) {
                    val path = it.getString(0) ?: continue
                    if (File(path).exists()) videos.add(path)
                }
            }
        } catch (e: SecurityException) {
            ToastUtils.show("没有读取相册的权限")
        }
        val list = ListView(this)
        list.adapter = object : BaseAdapter() {
            override fun getCount() = videos.size
            override fun getItem(position: Int) = videos[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Rows are plain TextViews, so a recycled view is reused as is and only its text
                // is set.
                val row = (convertView as? TextView) ?: TextView(this@VideoPickerActivity).apply {
                    minHeight = DensityUtils.dp2px(52f)
                    setPadding(DensityUtils.dp2px(16f), 0, DensityUtils.dp2px(16f), 0)
                    gravity = android.view.Gravity.CENTER_VERTICAL
                }
                row.text = File(videos[position]).name
                return row
            }
        }
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selectItems", arrayListOf(MediaFile(videos[position]))))
            finish()
        }
        setContentView(list)
        if (videos.isEmpty()) ToastUtils.show("没有找到视频")
    }
}
