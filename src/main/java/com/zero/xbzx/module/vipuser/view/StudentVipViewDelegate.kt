package com.zero.xbzx.module.vipuser.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.pay.model.VipUser
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.presenter.PayDialog
import com.zero.xbzx.widget.IEmptyRecyclerView
import java.text.SimpleDateFormat
import java.util.Date

/** The VIP page: super-VIP state, question-card count and expiry, the grade, and the VIP teachers. */
class StudentVipViewDelegate : BaseMvpView() {
    /** Set when the star-card pay page was opened from here. */
    @JvmField var openedStarPay = false
    @JvmField var payDialog: PayDialog? = null
    /** The last teacher page loaded, 0 for none. */
    @JvmField var page = 0
    var onReload: (() -> Unit)? = null
    private var adapter: TeacherAdapter? = null

    override fun getLayoutId() = R.layout.activity_student_vip

    private fun teacherList(): IEmptyRecyclerView {
        val list = get<IEmptyRecyclerView>(R.id.erv_teacher)
        if (adapter == null) {
            adapter = TeacherAdapter()
            list.layoutManager = LinearLayoutManager(context)
            list.setAdapter(adapter)
            get<View>(R.id.tv_invite_teache).visibility = if (UserPrefs.isInviteTeacherOn()) View.VISIBLE else View.GONE
        }
        return list
    }

    fun setCount(count: Int) {
        get<TextView>(R.id.tv_vip_count).text = if (count > 0) "提问次卡：剩余${count}次" else ""
    }

    fun setTime(time: String) {
        get<TextView>(R.id.tv_vip_time).text = "次卡有效期至 $time"
    }

    fun showUserIn() {
        get<TextView>(R.id.tv_vip_title).text = "欢迎加入超级会员"
    }

    fun setEducation(education: String?) {
        get<TextView>(R.id.tv_subject).text = Grade.getGradeName(education) ?: "选择年级"
    }

    fun setAcademic(academic: String?) {
        if (!academic.isNullOrEmpty()) get<TextView>(R.id.tv_subject).append(" · $academic")
    }

    fun showVip(vip: VipUser?) {
        val now = TimingAlarm.elapsedTime
        get<TextView>(R.id.tv_vip_state).text = if (vip != null && vip.expireTime > now)
            "超级会员有效期至 " + SimpleDateFormat("yyyy-MM-dd").format(Date(vip.expireTime)) else "未开通超级会员"
    }

    fun showTeachers(teachers: List<ReportTeacherEntity>, page: Int) {
        val list = teacherList()
        if (page <= 1) adapter!!.setDataList(teachers) else adapter!!.addDataList(teachers)
        this.page = page
        if (adapter!!.itemCount == 0) list.setEmptyText("暂无老师")
        list.showContent()
    }

    fun showTeachersError(message: String) {
        val list = teacherList()
        list.setEmptyText(message)
        list.showContent()
    }

    fun refreshPayState() = reload()

    fun reload() {
        onReload?.invoke()
    }

    private inner class TeacherAdapter : BaseAdapter<ReportTeacherEntity, RecyclerView.ViewHolder>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply { setPadding(0, 16, 0, 16) }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val teacher = getData(position)
            (holder.itemView as TextView).text = listOfNotNull(teacher.nickname, teacher.subjectsTxt).joinToString("  ")
        }
    }
}
