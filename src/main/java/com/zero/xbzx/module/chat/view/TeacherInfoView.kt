/*
 * Drives a teacher-profile screen for a TeacherInfoActivity: it sets up two review lists and a
 * load-more listener, fills the header from a ReportTeacherEntity, and decides which dialog, if
 * any, comes before the ask page once the teacher is picked. initRecyclerViews must run first,
 * because the lateinit adapters and the refresh listener exist only after it. Later pages arrive
 * through showEvaluates or showLoadError, and each load-more swipe asks the activity to fetch
 * again. teacherInfo, set by bindTeacherInfo, is the state that the favor toggle and the two
 * reward counters read, and the favor toggle changes its like count in place.
 */
package com.zero.xbzx.module.chat.view

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.api.studygroup.model.chat.EvaluateInfo
import com.zero.xbzx.api.user.model.enums.GradeAndSubject
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.NumberFormatter
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.chat.adapter.EvaluateAdapter
import com.zero.xbzx.module.chat.presenter.TeacherInfoActivity
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.widget.AppDialog
import com.zero.xbzx.widget.EmptyLayoutView
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.cardview.XLinearLayoutManager

class TeacherInfoView : BasePresenter2<TeacherInfoActivity>() {
    private lateinit var evaluateAdapter: EvaluateAdapter
    private lateinit var recommendAdapter: EvaluateAdapter
    /**
     * Starts at 1 and is advanced only by showEvaluates when a non-empty page arrives, so a failed
     * or empty load leaves it pointing at the same page for the next request.
     */
    var pageIndex = 1
        private set
    /**
     * Held so later favor toggles can adjust the count without a new fetch; it stays null until
     * bindTeacherInfo runs.
     */
    var teacherInfo: ReportTeacherEntity? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_teacher_info
    }

    /**
     * If the activity is already invalid this returns before the adapters are assigned, and any
     * later call to notifyEvaluateChanged or showEvaluates would then fail on the uninitialized
     * lateinit fields.
     */
    fun initRecyclerViews() {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        val en= App.instance()
        val evaluateRecycler = activity.findViewById<RecyclerView>(R.id.evaluateRecycler)
        evaluateRecycler.layoutManager = XLinearLayoutManager(en.context)
        val color = en.context.resources.getColor(R.color.teacher_divider)
        val height = DensityUtils.dp2px(App.instance().context, 1f)
        // One 1dp divider in the teacher_divider color is built once and added to both lists.
        val recycleViewDivider = RecycleViewDivider(0, color, height, 0, 0)
        evaluateRecycler.addItemDecoration(recycleViewDivider)
        evaluateAdapter = EvaluateAdapter(App.instance().context)
        // The two adapters are the same class and are told apart only by evaluateType, 1 here and
        // 2 for the recommend list.
        evaluateAdapter.evaluateType = 1
        evaluateRecycler.adapter = evaluateAdapter

        recommendAdapter = EvaluateAdapter(App.instance().context)
        recommendAdapter.evaluateType = 2
        val recommendRecycler = activity.findViewById<RecyclerView>(R.id.recommendRecycler)
        recommendRecycler.layoutManager = XLinearLayoutManager(App.instance().context)
        recommendRecycler.addItemDecoration(recycleViewDivider)
        recommendRecycler.adapter = recommendAdapter

        // Load-more does no paging itself; it hands control back to the activity, whose result
        // returns through showEvaluates or showLoadError.
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
               activity.loadTeacherInfo()
            }

        })
    }
    fun notifyEvaluateChanged(){
        evaluateAdapter.notifyDataSetChanged()
    }

    /**
     * isReload marks a first or fresh page: it replaces the list and may show the empty view,
     * while a later page is appended.
     */
    fun showEvaluates(evaluates: List<EvaluateInfo>?, isReload: Boolean) {
        val smartRefreshLayout = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        val emptyLayout = activity.findViewById<EmptyLayoutView>(R.id.emptyLayout)
        // The load-more spinner is closed at once, before any branch, so it stops on both empty
        // and non-empty results.
        smartRefreshLayout.finishLoadMore(0)
        if (evaluates.isNullOrEmpty()) {
            // An empty page disables further load-more. The empty view is shown only on reload, so
            // an empty later page keeps the reviews already listed.
            smartRefreshLayout.setNoMoreData(true)
            if (isReload) {
                emptyLayout.setVisibility(View.VISIBLE)
            }
        } else {
            pageIndex++
            smartRefreshLayout.setNoMoreData(false)
            emptyLayout.setVisibility(View.GONE)
        }
        if (isReload) {
            evaluateAdapter.setDataList(evaluates)
        } else {
            evaluateAdapter.addDataList(evaluates)
        }
    }
    /**
     * Unlike an empty page, an error leaves load-more enabled so the user can pull again, and the
     * empty view shows the result code's state.
     */
    fun showLoadError(code: ResultCode){
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0)
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
        activity.findViewById<EmptyLayoutView>(R.id.emptyLayout).setStateCode(code.code())
        activity.findViewById<EmptyLayoutView>(R.id.emptyLayout).setVisibility(View.VISIBLE)
    }
    fun bindTeacherInfo(info: ReportTeacherEntity){
        // Stored before the counters are drawn, because updateAskNum, updateLikeNum and
        // updateFavorState all read teacherInfo.
        teacherInfo = info

        ImageLoader.load(info.avatar,activity.findViewById<ImageView>(R.id.headIv),R.mipmap.ic_avatar_placeholder)
        activity.findViewById<TextView>(R.id.goodRatioTv).setText("${info.praiseRatio}%")
        activity.findViewById<TextView>(R.id.goodNumTv).setText(NumberFormatter.formatCount(info.meetagain))
        activity.findViewById<TextView>(R.id.askNumTv).setText(NumberFormatter.formatCount(info.answer))
        activity.findViewById<TextView>(R.id.nameTv).setText(info.nickname)
        activity.findViewById<RatingBar>(R.id.ratingBar).setRating(info.average.toFloat())
        activity.findViewById<TextView>(R.id.evaluateNumTv).setText("${info.average}分")
        
        // update is false here so binding only draws the heart and layout, without counting this
        // as a new favor.
        updateFavorState(info.isFavor,false)
        updateAskNum()
        updateLikeNum()
        val subjects = info.subjects
        // A blank subjects string leaves goodSubjectTv untouched. Otherwise each comma-separated
        // code is mapped through GradeAndSubject, and codes with no name are dropped, so two known
        // codes give "NameA/NameB".
        if(!subjects.isNullOrBlank()){
            val list = subjects.split(",")
            if(!list.isEmpty()){
                val sb = StringBuffer()
                list.forEachIndexed { index, s ->
                    val subjectName = GradeAndSubject.getSubjectName(s)
                    if(!subjectName.isNullOrBlank()){
                        // The separator goes before every name but the first one shown, so an
                        // unknown last code leaves no trailing "/".
                        if(sb.isNotEmpty()){
                            sb.append("/")
                        }
                        sb.append(subjectName)
                    }
                }
                activity.findViewById<TextView>(R.id.goodSubjectTv).setText(sb.toString())
            }
        }
    }
    /**
     * update is true for a user toggle: meetagain is moved by one in the held teacherInfo and both
     * like views are redrawn. That path needs bindTeacherInfo to have run, or the !! throws.
     */
    fun updateFavorState(isFavor:Boolean,update:Boolean = true){
        val likeIv = activity.findViewById<ImageView>(R.id.likeIv)
        likeIv.setSelected(isFavor)
        val askTv = activity.findViewById<TextView>(R.id.askTv)
        val layout = activity.findViewById<LinearLayout>(R.id.evaluateLayout)
        val layoutParams = layout.getLayoutParams() as ConstraintLayout.LayoutParams
        if(isFavor){
            askTv.setVisibility(View.VISIBLE)
            if(update){
                teacherInfo!!.let {
                    it.meetagain += 1
                    updateLikeNum()
                    activity.findViewById<TextView>(R.id.goodNumTv).setText(NumberFormatter.formatCount(it.meetagain))
                }
            }
            // When favored, askTv is shown and the bottom margin grows from 12dp to 70dp so the
            // evaluate list is not hidden under it.
            layoutParams.setMargins(0,DensityUtils.dp2px(12f),0,DensityUtils.dp2px(70f))
        }else{
            askTv.setVisibility(View.GONE)
            if(update){
                teacherInfo!!.let {
                    it.meetagain -= 1
                    updateLikeNum()
                    activity.findViewById<TextView>(R.id.goodNumTv).setText(NumberFormatter.formatCount(it.meetagain))
                }
            }
            layoutParams.setMargins(0,DensityUtils.dp2px(12f),0,DensityUtils.dp2px(12f))
        }
        // Setting the params back is what makes the changed margins take effect.
        layout.setLayoutParams(layoutParams)
    }
    /**
     * With no usable card the buy-card dialog wins regardless of status. With a card, status 1
     * opens the ask page directly and every other status goes to showTeacherSelectDialog.
     */
    fun onTeacherSelected(info : ReportTeacherEntity,cardId: String?){
        if (cardId.isNullOrBlank()) {
            showBuyCardDialog(cardId)
        } else if (info.status == 1) {
            activity?.openAskPage(info, cardId)
        } else {
            showTeacherSelectDialog(info, cardId)
        }
    }
    /**
     * Falls back to 10 when no teacher is bound. Longer labels shrink to 12sp, so 12345678 gives
     * "1000万+", six characters, at 12sp.
     */
    private fun updateLikeNum() {
        val view = activity.findViewById<TextView>(R.id.rewardLikeNumTv)
        setNumberText(view, teacherInfo?.meetagain ?: 10L)
        val textLength = view.text.length
        if (textLength > 5) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, IntentUtils.spToPx(activity, 12f))
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, IntentUtils.spToPx(activity, 14f))
        }
    }

    /**
     * Uses three sizes: over five characters 10sp, exactly five, such as "1000+" from 1234, 12sp,
     * otherwise 14sp.
     */
    private fun updateAskNum() {
        val view = activity.findViewById<TextView>(R.id.rewardAskNumTv)
        setNumberText(view, teacherInfo?.answer ?: 10L)
        val textLength = view.text.length
        if (textLength > 5) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, IntentUtils.spToPx(activity, 10f))
        } else if (textLength > 4) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, IntentUtils.spToPx(activity, 12f))
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, IntentUtils.spToPx(activity, 14f))
        }
    }

    // Shows the count rounded down to its leading digit, with "+" when it was not exact
    private fun setNumberText(view: TextView, number: Long) {
        // Each branch needs the number strictly above its power of ten, so an exact power falls
        // one branch lower. 10000 gives "10000", 12345 gives "1万+" and 250000 gives
        // 250000/10/10000 = 2, shown as "20万+".
        if (number > 100000000) {
            if (number % 100000000 == 0L) {
                view.text = "${number / 10000 / 10000}亿"
            } else {
                view.text = "${number / 10000 / 10000}亿+"
            }
        } else if (number > 10000000) {
            if (number % 10000000 == 0L) {
                view.text = "${number / 1000 / 10000}000万"
            } else {
                view.text = "${number / 1000 / 10000}000万+"
            }
        } else if (number > 1000000) {
            if (number % 1000000 == 0L) {
                view.text = "${number / 100 / 10000}00万"
            } else {
                view.text = "${number / 100 / 10000}00万+"
            }
        } else if (number > 100000) {
            if (number % 100000 == 0L) {
                view.text = "${number / 10 / 10000}0万"
            } else {
                view.text = "${number / 10 / 10000}0万+"
            }
        } else if (number > 10000) {
            if (number % 10000 == 0L) {
                view.text = "${number / 10000}万"
            } else {
                view.text = "${number / 10000}万+"
            }
        } else if (number > 1000) {
            if (number % 1000 == 0L) {
                view.text = "${number / 1000}000"
            } else {
                view.text = "${number / 1000}000+"
            }
        } else if (number > 100) {
            if (number % 100 == 0L) {
                view.text = "${number / 100}00"
            } else {
                view.text = "${number / 100}00+"
            }
        } else if (number > 10) {
            if (number % 10 == 0L) {
                view.text = "${number / 10}0"
            } else {
                view.text = "${number / 10}0+"
            }
        } else {
            view.text = number.toString()
        }
    }
    /**
     * Reuses the refund-tip layout and hides its "don't show again" row. For a missing card it
     * relabels the buttons so that tv_continue_ask becomes the plain cancel and tv_cancel becomes
     * the exchange action.
     */
    private fun showBuyCardDialog(cardId: String?) {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        val dialog = AppDialog(activity, R.style.teacher_tip_dialog)
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_teacher_refund_tip, null, false)
        val cbNoTip = view.findViewById<View>(R.id.cb_notip) as CheckBox
        val tvTitle = view.findViewById<View>(R.id.tv_title_refund) as TextView
        val layoutNorTip = view.findViewById<View>(R.id.ll_show_again) as LinearLayout
        val tvTip = view.findViewById<View>(R.id.tv_continue_ask) as TextView
        val tvCancel = view.findViewById<View>(R.id.tv_cancel) as TextView
        val tvTitleTip = view.findViewById<View>(R.id.tv_tip) as TextView
        tvTitle.setTextColor(activity.resources.getColor(R.color.dialog_title_text))
        tvTitleTip.setText("选择老师")
        tvTitleTip.paint.isFakeBoldText = true
        layoutNorTip.visibility = View.GONE
        if (cardId == null || cardId.isBlank()) {
            tvTitle.text = "当前没有可用选师卡,选师卡可以专享喜欢的老师为自己解决问题"
            tvTip.text = "取消"
            tvCancel.text = "兑换选师卡"
        }
        view.findViewById<View>(R.id.tv_continue_ask).setOnClickListener(ExchangeDialogDismissListener(dialog))
        // The exchange action opens SignInActivity with sign_in_exchange=true and type=3, then
        // closes the dialog and records the tap.
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener(View.OnClickListener {
            activity?.let {
                val extras = arrayOf(
                        "sign_in_exchange" to true,
                        "type" to 3
                )
                val intent = Intent(it.applicationContext, SignInActivity::class.java)
                IntentUtils.putExtras(intent, *extras)
                it.startActivity(intent)
            }
            dialog.dismiss()
            EventTracker.track("teacherInfoBuyCard")
        })
        cbNoTip.setOnCheckedChangeListener(NoRemindCheckListener)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        EventTracker.track("TeacherInfoBuyDialogShow")
    }
    /**
     * Only closes the dialog it was built with.
     */
    private class ExchangeDialogDismissListener(private val dialog: AppDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * A stateless singleton: every checkbox change is written straight to StudentPrefs and
     * tracked, with nothing kept here.
     */
    private object NoRemindCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            StudentPrefs.setRemindChooseTeacherCardNotShow(isChecked)
            EventTracker.track("teacherInfoBuyNoRemind")
        }
    }
    /**
     * Status 1 gets a plain confirm whose positive button opens the ask page. Statuses 0 and 2 get
     * a busy warning, and any other status shows nothing.
     */
    private fun showTeacherSelectDialog(teacher: ReportTeacherEntity, cardId: String) {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        val dialog = CommDialog(activity)
        if (teacher.status == 1) {
            dialog.setContentTitle("选择" + teacher.nickname + "老师").setBottomMessage("平台将通过系统通知、短信或电话\n等方式帮您联系这位老师").setCancleButton("取消", SelectDialogCancelListener(dialog)).setPositiveButton("确定", object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.openAskPage(teacher, cardId)
                    dialog.dismiss()
                }
            }).show()
        } else if (teacher.status == 0 || teacher.status == 2) {
            // In the busy dialog the button roles are swapped: the cancel slot, labelled "确定",
            // opens the ask page, and the positive slot, labelled "取消", only dismisses.
            dialog.setContentTitle("选择" + teacher.nickname + "老师").setBottomMessage("当前老师正在忙碌中，可能不能及时\n回复你的问题，确定选择该老师吗？").setCancleButton("确定", object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.openAskPage(teacher, cardId)
                    dialog.dismiss()
                }
            }).setPositiveButton("取消", BusyDialogCancelListener(dialog)).show()
            EventTracker.track("studyTeacherBusyDialogShow")
        }
    }
    /**
     * Dismisses the status-1 confirm without opening anything.
     */
    private class SelectDialogCancelListener(private val dialog: CommDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Dismisses the busy warning from its positive slot, which carries the cancel label.
     */
    private class BusyDialogCancelListener(private val dialog: CommDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }
}
