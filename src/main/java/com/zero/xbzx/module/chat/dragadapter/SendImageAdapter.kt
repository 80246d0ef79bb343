package com.zero.xbzx.module.chat.dragadapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zero.hyzx.student.R
import java.io.File
import java.util.Collections

/**
 * Grid of picked photos for a form: [items] holds the local paths followed by the placeholder
 * [PLACEHOLDER], shown as the "add" cell until [setMaxCount] photos are there. Taps on a photo, its
 * delete mark or the add cell go to the [OnItemChildClickListener] with the tapped view.
 */
class SendImageAdapter(private val context: Context, var items: MutableList<String>) :
    RecyclerView.Adapter<SendImageAdapter.ImageHolder>() {

    fun interface OnItemChildClickListener {
        fun onItemChildClick(view: View?, position: Int)
    }

    private var maxCount = Int.MAX_VALUE
    private var listener: OnItemChildClickListener? = null

    /** The shown list: photos and the placeholder. */
    val images: List<String>
        get() = items

    /** The picked photos as files, placeholder left out. */
    val files: MutableList<File>
        get() = items.filter { it != PLACEHOLDER }.map { File(it) }.toMutableList()

    fun setMaxCount(count: Int) {
        maxCount = count
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnItemChildClickListener?) {
        this.listener = listener
    }

    private fun photoCount() = items.count { it != PLACEHOLDER }

    /** Moves a photo within the photos (drag); the placeholder stays last. */
    fun move(from: Int, to: Int): Boolean {
        if (from >= photoCount() || to >= photoCount()) return false
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
        return true
    }

    fun remove(position: Int) {
        if (position < 0 || position >= photoCount()) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun isPhoto(position: Int) = position in 0 until photoCount()

    override fun getItemCount(): Int = if (photoCount() >= maxCount) photoCount() else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder =
        ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_send_image, parent, false))

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        val path = items[position]
        val placeholder = path == PLACEHOLDER
        holder.photoView.visibility = if (placeholder) View.GONE else View.VISIBLE
        holder.deleteView.visibility = if (placeholder) View.GONE else View.VISIBLE
        holder.plusView.visibility = if (placeholder) View.VISIBLE else View.GONE
        if (!placeholder) Glide.with(context).load(File(path)).centerCrop().into(holder.photoView)
        for (view in arrayOf(holder.photoView, holder.deleteView, holder.plusView)) {
            view.setOnClickListener { listener?.onItemChildClick(it, holder.adapterPosition) }
        }
    }

    class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: ImageView = itemView.findViewById(R.id.photoIv)
        val deleteView: ImageView = itemView.findViewById(R.id.photoDeleteIv)
        val plusView: ImageView = itemView.findViewById(R.id.plusIv)
    }

    companion object {
        const val PLACEHOLDER = "1"
    }
}
