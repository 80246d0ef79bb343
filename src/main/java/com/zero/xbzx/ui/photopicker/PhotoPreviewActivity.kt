/*
 * Shows the photos from the intent in a ViewPager with a counter and an optional delete button.
 * Deleting removes the current path from the list and makes the adapter rebuild its pages. finish
 * is overridden, so every exit, back or deleting the last photo, returns the remaining list with
 * RESULT_OK.
 */
package com.zero.xbzx.ui.photopicker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.zero.xbzx.common.utils.DensityUtils
import java.io.File

/** Pages through photos; the delete button drops the shown one. Leaving returns the photos left (see [PhotoPreview]). */
class PhotoPreviewActivity : AppCompatActivity() {

    private val photos = ArrayList<String>()
    private lateinit var pager: ViewPager
    private lateinit var indexView: TextView

    private val pagerAdapter = object : PagerAdapter() {
        override fun getCount() = photos.size

        // Each page's key object is its own ImageView, so identity is enough.
        override fun isViewFromObject(view: View, item: Any) = view === item

        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged; without it a deleted photo would stay on its page.
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            Glide.with(image).load(File(photos[position])).into(image)
            container.addView(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS)?.let { photos.addAll(it) }
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        pager = ViewPager(this)
        pager.adapter = pagerAdapter
        root.addView(pager)
        indexView = TextView(this).apply { setTextColor(Color.WHITE) }
        root.addView(indexView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(48f), Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        val delete = TextView(this).apply {
            text = "删除"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(DensityUtils.dp2px(12f), 0, DensityUtils.dp2px(12f), 0)
            visibility = if (intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, true)) View.VISIBLE else View.GONE
            setOnClickListener { deleteCurrent() }
        }
        root.addView(delete, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(48f), Gravity.TOP or Gravity.END))
        setContentView(root)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateIndex()
        })
        // Clamps the start page, e.g. 5 photos with 9 requested gives 4. The maxOf keeps the range
        // 0..0 for an empty list, since coerceIn rejects 0..-1.
        pager.currentItem = intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0).coerceIn(0, maxOf(photos.size - 1, 0))
        updateIndex()
    }

    private fun updateIndex() {
        // Shows a 1-based counter, e.g. "2/5".
        indexView.text = if (photos.isEmpty()) "" else "${pager.currentItem + 1}/${photos.size}"
    }

    private fun deleteCurrent() {
        if (photos.isEmpty()) return
        // If the last of 3 photos is deleted at index 2, the ViewPager moves to index 1 when the
        // data changes.
        photos.removeAt(pager.currentItem)
        pagerAdapter.notifyDataSetChanged()
        // Deleting the only photo leaves with an empty list.
        if (photos.isEmpty()) finish() else updateIndex()
    }

    override fun finish() {
        // The live list is returned with RESULT_OK even on a plain back press.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos))
        super.finish()
    }
}
