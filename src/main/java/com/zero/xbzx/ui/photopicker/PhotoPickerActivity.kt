/*
 * Lets the user pick gallery photos or take one with the camera. onCreate reads the options from
 * the intent, loads the gallery paths from MediaStore, then builds the bar and a three-column grid
 * in code; the grid shifts positions by one when the camera cell comes first. Taps toggle paths in
 * an ordered set capped at maxCount. There are two exits: done() returns the whole selection,
 * while a successful camera shot returns only its own path under "photo_path". cameraUri is saved
 * across recreation so the camera's result can still be matched.
 */
package com.zero.xbzx.ui.photopicker

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ToastUtils
import java.io.File

/**
 * The gallery's photos (newest first) in a grid, the first cell the camera when asked for; taps
 * select up to the given count, "完成" returns the selection (see [PhotoPicker]).
 */
class PhotoPickerActivity : AppCompatActivity() {

    /**
     * Filled once in onCreate, newest first, and never reloaded.
     */
    private val photos = ArrayList<String>()
    /**
     * Keeps the tap order and ignores duplicates. Preselected paths from the intent count toward
     * maxCount even when they are not in the gallery list.
     */
    private val selected = LinkedHashSet<String>()
    private var maxCount = 9
    private var showCamera = true
    /**
     * The MediaStore row the camera writes into. It is kept in saved state because the activity
     * may be recreated while the camera is open.
     */
    private var cameraUri: Uri? = null
    private lateinit var doneView: TextView
    private lateinit var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraUri = savedInstanceState?.getParcelable(STATE_CAMERA_URI)
        maxCount = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9)
        showCamera = intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true)
        // A missing extra leaves the selection empty.
        intent.getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS)?.let { selected.addAll(it) }
        // Runs before the adapter exists, so its first item count already includes every loaded
        // photo.
        loadPhotos()

        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0)
        }
        bar.addView(TextView(this).apply {
            text = "返回"
            setOnClickListener { finish() }
        }, LinearLayout.LayoutParams(0, DensityUtils.dp2px(48f), 1f).apply { gravity = Gravity.CENTER_VERTICAL })
        doneView = TextView(this).apply {
            setTextColor(Color.parseColor("#3AAE1B"))
            gravity = Gravity.CENTER
            setOnClickListener { done() }
        }
        bar.addView(doneView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(48f)))
        root.addView(bar)
        val grid = RecyclerView(this)
        grid.layoutManager = GridLayoutManager(this, 3)
        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // With the camera cell first, 20 photos give 21 cells.
            override fun getItemCount() = photos.size + if (showCamera) 1 else 0

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val cell = FrameLayout(parent.context)
                // The height is fixed at 110 dp; the width comes from the three grid columns.
                cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(110f))
                cell.setPadding(2, 2, 2, 2)
                cell.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                cell.addView(TextView(parent.context).apply {
                    setTextColor(Color.WHITE)
                    setBackgroundColor(Color.parseColor("#883AAE1B"))
                    gravity = Gravity.CENTER
                }, FrameLayout.LayoutParams(DensityUtils.dp2px(22f), DensityUtils.dp2px(22f), Gravity.TOP or Gravity.END))
                return object : RecyclerView.ViewHolder(cell) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val cell = holder.itemView as FrameLayout
                val image = cell.getChildAt(0) as ImageView
                val mark = cell.getChildAt(1) as TextView
                if (showCamera && position == 0) {
                    // Clearing cancels any pending Glide load on this recycled view, so a late
                    // photo cannot replace the camera icon.
                    Glide.with(image).clear(image)
                    image.setImageResource(android.R.drawable.ic_menu_camera)
                    image.scaleType = ImageView.ScaleType.CENTER
                    mark.visibility = View.GONE
                    cell.setOnClickListener { openCamera() }
                    return
                }
                // With the camera cell, position 5 maps to photos[4].
                val path = photos[position - if (showCamera) 1 else 0]
                // Resets the CENTER scale type that a recycled camera cell may have left behind.
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(image).load(File(path)).into(image)
                mark.visibility = if (selected.contains(path)) View.VISIBLE else View.GONE
                mark.text = "✓"
                cell.setOnClickListener { toggle(path) }
            }
        }
        grid.adapter = adapter
        root.addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        updateDone()
    }

    private fun loadPhotos() {
        // DATA holds a file path, which Glide loads as a File and which the result returns.
        val columns = arrayOf(MediaStore.Images.Media.DATA)
        try {
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(0) ?: continue
                    // Skips rows whose file no longer exists on disk.
                    if (File(path).exists()) photos.add(path)
                }
            }
        } catch (e: SecurityException) {
            // Without read permission the list stays empty, but the camera cell is still shown.
            ToastUtils.show("没有读取相册的权限")
        }
    }

    /**
     * Deselecting is always allowed. Selecting is refused once the set is full, e.g. a tenth tap
     * when maxCount is 9.
     */
    private fun toggle(path: String) {
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (selected.size >= maxCount) {
            ToastUtils.show("最多只能选择${maxCount}张")
            return
        } else {
            selected.add(path)
        }
        // Rebinds every cell to refresh the check marks, then the count in the bar.
        adapter.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        doneView.text = "完成(${selected.size}/$maxCount)"
    }

    private fun done() {
        // Copies the set into a list in selection order, with preselected paths first.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, ArrayList(selected)))
        finish()
    }

    private fun openCamera() {
        // The camera is refused under the same limit as a tap in the grid.
        if (selected.size >= maxCount) {
            ToastUtils.show("最多只能选择${maxCount}张")
            return
        }
        // Inserts an empty image row to get a content Uri for EXTRA_OUTPUT, which the camera app
        // fills.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        if (uri == null) {
            ToastUtils.show("无法打开相机")
            return
        }
        cameraUri = uri
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), CAMERA)
        } catch (e: Exception) {
            // If no camera activity can start, deleting the empty row keeps a blank entry out of
            // the gallery.
            contentResolver.delete(uri, null, null)
            cameraUri = null
            ToastUtils.show("无法打开相机")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CAMERA_URI, cameraUri)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With no pending camera Uri, such as another request, there is nothing to handle.
        val uri = cameraUri ?: return
        if (requestCode != CAMERA) return
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled capture deletes the placeholder row.
            contentResolver.delete(uri, null, null)
            return
        }
        val path = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
        // If the row yields no path, the picker stays open with its selection unchanged.
        if (path != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("photo_path", path))
            finish()
        }
    }

    companion object {
        private const val CAMERA = 1
        private const val STATE_CAMERA_URI = "camera_uri"
    }
}
