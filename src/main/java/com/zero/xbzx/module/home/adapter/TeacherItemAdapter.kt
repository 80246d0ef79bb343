/*
 * Shows a list of ReportTeacherEntity rows in a RecyclerView, using the adapter-wide viewType to
 * pick the row layout and which count and status badges appear, and mode to choose between a like
 * icon and a select button. getItemViewType returns the single viewType field for every position,
 * so all rows share one layout: onCreateViewHolder inflates item_select_teacher for 2 and
 * item_select_teacher_all for any other value. Taps on the select button, avatar and like icon go
 * from the holder to the optional listener lambdas, with the item and its position. Holders read
 * mode only once, in their init block, so changing mode later does not restyle rows that already
 * exist.
 */
package com.zero.xbzx.module.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zero.hyzx.student.R
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.adapter.BaseAdapter

class TeacherItemAdapter(context: Context) : BaseAdapter<ReportTeacherEntity, TeacherItemAdapter.TeacherItemHolder>(context) {
    /**
     * Each callback is optional; while it is null, taps on that view do nothing.
     */
    var selectListener:((data:ReportTeacherEntity,position:Int)->Unit)?=null
    var avatarClickListener:((data:ReportTeacherEntity,position:Int)->Unit)?=null
    var likeListener:((data:ReportTeacherEntity,position:Int)->Unit)?=null
    /**
     * With 2 a row shows meetCount and a divider; with 3 the status badge is hidden; any other
     * value shows favorCount.
     */
    var viewType:Int = 2
    /**
     * With 1 the like icon shows and tracks isFavor; with 2 the select button shows instead; other
     * values keep the layout's defaults.
     */
    var mode:Int = 1 ;
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TeacherItemHolder, position: Int) {
        // If getData yields null, the row keeps whatever it was showing before.
        val data = getData(position)?:return
        ImageLoader.load(data.avatar,holder.avatarView,R.mipmap.icon_teacher_seat_portrait)
        holder.nameView.text = data.nickname
        if(mode==1){
            holder.likeView.isSelected = data.isFavor
        }
        if(data.subjectsTxt.isNullOrBlank()){
            holder.goodSubjectView.visibility = View.GONE
        }else{
            holder.goodSubjectView.visibility = View.VISIBLE
            holder.goodSubjectView.text = "擅长："+data.subjectsTxt
        }
        if(data.labels.isNullOrBlank()){
            holder.bestSub2View.visibility = View.GONE
            holder.bestSub1View.visibility = View.GONE
        }else{
            // Only the first two labels are shown: "a,b,c" fills both badges with "a" and "b" and
            // drops "c", while "a" shows one badge and hides the second.
            val labels = splitLabels(data.labels)
            if(labels.size>1){
                holder.bestSub2View.visibility = View.VISIBLE
                holder.bestSub1View.visibility = View.VISIBLE
                holder.bestSub1View.text = labels[0]
                holder.bestSub2View.text = labels[1]
            }else if(labels.isNotEmpty()){
                holder.bestSub1View.visibility = View.VISIBLE
                holder.bestSub2View.visibility = View.GONE
                holder.bestSub1View.text = labels[0]
            }else{
                holder.bestSub1View.visibility = View.GONE
                holder.bestSub2View.visibility = View.GONE
            }

        }
        // For example, meetCount 3 reads "为你解答过3次" and favorCount 12 reads "12 人喜欢". A count of
        // zero or less hides the view.
        if(viewType==2) {
            if (data.meetCount > 0) {
                holder.meetCountView.visibility = View.VISIBLE
                holder.meetCountView.text = "为你解答过" + data.meetCount + "次"
            } else {
                holder.meetCountView.visibility = View.GONE
            }
        }else{
            if (data.favorCount > 0) {
                holder.meetCountView.visibility = View.VISIBLE
                holder.meetCountView.text = data.favorCount.toString() + " 人喜欢"
            } else {
                holder.meetCountView.visibility = View.GONE
            }
        }
        if (viewType == 3) {
            holder.stateView.visibility = View.GONE
        } else {
            holder.stateView.visibility = View.VISIBLE

            // Statuses 0 and 2 both get the red "busy" style and 1 gets the green "idle" style.
            // Any other status leaves the text and colours the recycled view already had.
            when (data.status) {
                0, 2 -> {
                    holder.stateView.setBackgroundResource(R.drawable.bg_solid_corner15_stroke0)
                    holder.stateView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFF3F2")))
                    holder.stateView.setTextColor(Color.parseColor("#FB4829"))
                    holder.stateView.text = "忙碌"
                }
                1 -> {
                    holder.stateView.setBackgroundResource(R.drawable.bg_solid_corner15_stroke0)
                    holder.stateView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#D6FFE7")))
                    holder.stateView.setTextColor(Color.parseColor("#41D826"))
                    holder.stateView.text = "空闲"
                }
            }
        }
        // The divider separates rows, so it is hidden on the last one. With itemCount 5, positions
        // 0 to 3 show it and position 4 hides it. lineView is nullable because the layout may not
        // contain a view with that id.
        if(viewType==2){
            if(position<itemCount-1){
                holder.lineView?.visibility = View.VISIBLE
            }else{
                holder.lineView?.visibility = View.GONE
            }
        }
    }

    private fun splitLabels(labels:String):Array<String>{
        return labels.split(",").toTypedArray()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeacherItemHolder {
        return if (viewType == 2) {
            val view = layoutInflater.inflate(R.layout.item_select_teacher, parent, false)
            TeacherItemHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_select_teacher_all, parent, false)
            TeacherItemHolder(view)
        }
    }

    /**
     * Builds a new list of the items whose isFavor is false, in the adapter's order.
     */
    fun getNonFavorites(): List<ReportTeacherEntity> {
        val list = mutableListOf<ReportTeacherEntity>()
        dataList.filterTo(list){
            !it.isFavor
        }
        return list
    }

    inner class TeacherItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.headIv)
        val nameView: TextView = itemView.findViewById(R.id.nameTv)
        val stateView: TextView = itemView.findViewById(R.id.stateTv)
        val goodSubjectView: TextView = itemView.findViewById(R.id.goodSubjectTv)
        val selectView: TextView = itemView.findViewById(R.id.selectTv)
        val bestSub2View: TextView = itemView.findViewById(R.id.bestSub2Tv)
        val bestSub1View: TextView = itemView.findViewById(R.id.bestSub1Tv)
        val lineView:View? = itemView.findViewById(R.id.line)
        val meetCountView:TextView = itemView.findViewById(R.id.meetCountTv)
        val likeView:ImageView = itemView.findViewById(R.id.likeIv)

        init {
            selectView.setOnClickListener {
                val pos = adapterPosition
                val size = itemCount
                // adapterPosition is negative while the row is being removed or the adapter has
                // not yet placed it. The size check also rejects a position beyond the current
                // data, so a stale tap never reaches a listener.
                if (pos < 0 || size <= pos) return@setOnClickListener
                selectListener?.invoke(getData(pos), pos)
            }
            avatarView.setOnClickListener {
                val pos = adapterPosition
                val size = itemCount
                if (pos < 0 || size <= pos) return@setOnClickListener
                avatarClickListener?.invoke(getData(pos), pos)
            }
            likeView.setOnClickListener {
                val pos = adapterPosition
                val size = itemCount
                if (pos < 0 || size <= pos) return@setOnClickListener
                likeListener?.invoke(getData(pos), pos)
            }
            // This runs once per holder when it is created, so bound rows only follow mode through
            // likeView.isSelected in onBindViewHolder.
            if(mode==1){
                selectView.text = "向Ta提问"
                selectView.visibility  = View.GONE
                likeView.visibility = View.VISIBLE
            }else if(mode==2){
                selectView.text = "选择"
                selectView.visibility  =View.VISIBLE
                likeView.visibility = View.GONE
            }
        }
    }
}
