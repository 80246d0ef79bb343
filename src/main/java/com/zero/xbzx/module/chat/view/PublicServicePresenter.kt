/*
 * Drives the public-service subsidy screen of PublicServiceActivity by reading and writing its
 * views directly. initView must run first: it creates the list adapter, fills the static campaign
 * fields from the activity's config and hooks load-more to a caller-supplied action. bindInfo then
 * stores the fetched info and records whether the sponsor status differs from the config status.
 * It shows either the student's own application state or the apply button state, then the claimed
 * count and progress bar. setReceiveList pages recipients into the adapter and advances pageNum
 * for each non-empty page, and updateCountdown picks between opening the apply screen and showing
 * a waiting dialog.
 */
package com.zero.xbzx.module.chat.view

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.lihang.ShadowLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.api.home.MyPublicSerViceInfo
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.DateUtils2
import com.zero.xbzx.download.AmountFormatter
import com.zero.xbzx.download.NumberFormatter
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.adapter.ServiceMemberAdapter
import com.zero.xbzx.module.chat.presenter.PublicServiceActivity
import com.zero.xbzx.module.chat.presenter.PublicServiceReceiveListActivity
import com.zero.xbzx.widget.EmptyLayoutView
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.RoundRectProgressBar
import com.zero.xbzx.widget.cardview.XLinearLayoutManager

class PublicServicePresenter : BasePresenter2<PublicServiceActivity>() {

    /**
     * Assigned only in initView, which returns early for an invalid activity, so setReceiveList
     * called before a successful initView throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ServiceMemberAdapter
    /**
     * Holds the last value handed to bindInfo, which is the only place it is written.
     */
    var info: MyPublicSerViceInfo? = null
        private set
    /**
     * Starts at 1 and goes up once per non-empty page in setReceiveList; nothing here resets it,
     * and callers read it through getPageNum.
     */
    private var pageNum = 1
    /**
     * Set by bindInfo, and only when the activity has a config.
     */
    private var statusChanged = false

    /**
     * Missing places default to 1 and missing users to 0; for example 50 places and 12 users give
     * "已领取(12)" and "剩余38名额". The same pair then drives the progress bar.
     */
    private fun updateCounts() {
        val total = info?.sponsor?.places ?: 1L
        val count = info?.users ?: 0L
        activity.findViewById<TextView>(R.id.receivedNumTv).text = "已领取($count)"
        activity.findViewById<TextView>(R.id.surplusTv).text = "剩余${total - count}名额"
        val content = "已有${count}名学生申请成功"
        val signUpNumTv = activity.findViewById<TextView>(R.id.signUpNumTv)
        // The text starts with the two characters 已有 followed by the count, so the first match is
        // the count itself; count 12 gives start 2 and end 4, and only those digits become
        // clickable.
        val start = content.indexOf(count.toString())
        val end = start + count.toString().length
        val span = SpannableStringBuilder(content)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The config id may be null when the activity has no config, and it is still
                // passed as the "id" extra.
                val id = activity.getConfig()?.id
                val intent = Intent(activity.applicationContext, PublicServiceReceiveListActivity::class.java)
                IntentUtils.putExtras(intent, *arrayOf<Pair<String, Any?>>("id" to id))
                activity.startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF9E00")
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The transparent highlight hides the press flash, and LinkMovementMethod is what lets the
        // ClickableSpan receive taps at all.
        signUpNumTv.highlightColor = Color.TRANSPARENT
        signUpNumTv.movementMethod = LinkMovementMethod.getInstance()
        signUpNumTv.text = span
        updateProgress(total, count)
    }

    /**
     * A full quota (total equal to count) overrides any status and shows the disabled "completed"
     * button. Otherwise status 0 and any unknown value show "not started", 1 means ongoing, 2
     * completed and 3 ended; both 2 and 3 also hide the remaining-places label and the arrow.
     */
    private fun updateApplyState(status: Int) {
        val applyTv = activity.findViewById<TextView>(R.id.applyTv)
        val total = info?.sponsor?.places ?: 1L
        val count = info?.users ?: 0L
        if (total == count) {
            activity.findViewById<ImageView>(R.id.completeIv).visibility = View.VISIBLE
            applyTv.setBackgroundResource(R.drawable.bg_apply_button)
            applyTv.backgroundTintList = ColorStateList.valueOf(App.instance().context.resources.getColor(R.color.apply_disabled_bg))
            applyTv.isEnabled = false
            applyTv.text = "活动已完成，无法再申请"
            applyTv.setTextColor(App.instance().context.resources.getColor(R.color.apply_disabled_text))
        } else {
            when (status) {
                0 -> {
                    applyTv.setBackgroundResource(R.drawable.bg_apply_button)
                    applyTv.backgroundTintList = ColorStateList.valueOf(App.instance().context.resources.getColor(R.color.apply_disabled_bg))
                    applyTv.isEnabled = false
                    applyTv.text = "未开始"
                    applyTv.setTextColor(App.instance().context.resources.getColor(R.color.apply_disabled_text))
                }
                1 -> //活动进行中
                    if (IntentUtils.isNotNull(info)) {
                        if (IntentUtils.isNotNull(info?.assistantship)) {
                            GreenDaoManager.getInstance().daoSession.assistantshipDao.insertOrReplace(info!!.assistantship!!)
                            updateReceiveState(info?.assistantship!!)
                        } else {
                            applyTv.text = "申请补助"
                        }
                    }
                2 -> {
                    activity.findViewById<ImageView>(R.id.completeIv).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.surplusTv).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.arrIv).visibility = View.GONE
                    applyTv.setBackgroundResource(R.drawable.bg_apply_button)
                    applyTv.backgroundTintList = ColorStateList.valueOf(App.instance().context.resources.getColor(R.color.apply_disabled_bg))
                    applyTv.isEnabled = false
                    applyTv.text = "活动已完成，无法再申请"
                    applyTv.setTextColor(App.instance().context.resources.getColor(R.color.apply_disabled_text))
                }
                3 -> {
                    activity.findViewById<TextView>(R.id.surplusTv).visibility = View.GONE
                    activity.findViewById<ImageView>(R.id.arrIv).visibility = View.GONE
                    applyTv.isEnabled = false
                    applyTv.setBackgroundResource(R.drawable.bg_apply_ended)
                    applyTv.backgroundTintList = ColorStateList.valueOf(App.instance().context.resources.getColor(R.color.apply_disabled_bg))
                    applyTv.text = "活动已结束，无法再申请"
                    applyTv.setTextColor(App.instance().context.resources.getColor(R.color.apply_disabled_text))
                }
                else -> {
                    applyTv.setBackgroundResource(R.drawable.bg_apply_button)
                    applyTv.backgroundTintList = ColorStateList.valueOf(App.instance().context.resources.getColor(R.color.apply_disabled_bg))
                    applyTv.isEnabled = false
                    applyTv.text = "未开始"
                    applyTv.setTextColor(App.instance().context.resources.getColor(R.color.apply_disabled_text))
                }
            }
        }
    }

    /**
     * Status 2 means success, 1 means under review and 3 means failed, and each of these hides the
     * apply button and shows the state card. Any other status leaves every view untouched.
     */
    private fun updateReceiveState(assistantship: Assistantship) {
        val receiveHintTv = activity.findViewById<TextView>(R.id.receiveHintTv)
        val receiveStateIv = activity.findViewById<ImageView>(R.id.receiveStateIv)
        val receivesSateTv = activity.findViewById<TextView>(R.id.receivesSateTv)
        val addressTv = activity.findViewById<TextView>(R.id.addressTv)
        val applyTv = activity.findViewById<TextView>(R.id.applyTv)
        val receiveStateLayout = activity.findViewById<ShadowLayout>(R.id.receiveStateLayout)
        when (assistantship.status) {
            2//申请补助成功
            -> {
                applyTv.visibility = View.GONE
                addressTv.visibility = View.VISIBLE
                receiveStateLayout.visibility = View.VISIBLE
                receiveStateIv.setImageResource(R.mipmap.ic_receive_state_success)
                receivesSateTv.text = "申请成功"
                receiveHintTv.text = "恭喜你获得${AmountFormatter.format(assistantship.gamount)}学豆"
                // The balance-change event and the invitation dialog fire only when flag is 0;
                // this method does not change flag.
                if (assistantship.flag == 0) {
                    EventBus.getInstance().post(BusEvent("account_money_change"))
                    activity.showInvitationDialog(assistantship)
                }
                // The 80dp bottom margin is set only when the layout's params are
                // LinearLayout.LayoutParams, which means its parent is a LinearLayout; otherwise
                // the margin stays as it was.
                val params = activity.findViewById<RelativeLayout>(R.id.receiveInfoLayout).layoutParams
                if (params is LinearLayout.LayoutParams) {
                    params.setMargins(0, 0, 0, IntentUtils.dpToPx(activity, 80f).toInt())
                    activity.findViewById<RelativeLayout>(R.id.receiveInfoLayout).layoutParams = params
                }
            }
            1//审核中
            -> {
                applyTv.visibility = View.GONE
                addressTv.visibility = View.GONE
                receiveStateLayout.visibility = View.VISIBLE
                receiveStateIv.setImageResource(R.mipmap.ic_receive_state_review)
                receivesSateTv.text = "审核中"
                receiveHintTv.text = "已申请，资料审核中..."
            }
            3//申请失败
            -> {
                applyTv.visibility = View.GONE
                addressTv.visibility = View.GONE
                receivesSateTv.text = "申请失败"
                receiveStateLayout.visibility = View.VISIBLE
                receiveStateIv.setImageResource(R.mipmap.ic_receive_state_failed)
                // With no reason given, the text becomes "不符合申请条件，请重新提交". Here index is 8 and the
                // span covers 8 to 13, the five characters of 请重新提交. If the reason itself contains
                // that phrase, the first occurrence is the one that gets linked.
                val fail = (assistantship.fail ?: "不符合申请条件") + "，" + "请重新提交"
                val index = fail.indexOf("请重新提交")
                val span = SpannableStringBuilder(fail)
                span.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // The sponsor status is read at tap time, so an activity that has
                        // completed or ended since binding shows a toast instead of reopening the
                        // apply flow.
                        when (info?.sponsor?.status) {
                            2 -> showToast("活动已完成，无法再申请")
                            3 -> showToast("活动已结束，无法再申请")
                            else -> activity.startApplyActivity()
                        }
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = App.instance().context.resources.getColor(R.color.share_highlight_blue)
                        ds.isUnderlineText = false
                    }
                }, index, index + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                receiveHintTv.highlightColor = Color.TRANSPARENT
                receiveHintTv.movementMethod = LinkMovementMethod.getInstance()
                receiveHintTv.text = span
            }
            else -> {
            }
        }
    }

    /**
     * The bar's maximum is fixed at 100 and progress is set as a percentage. When the quota is not
     * full, the work is posted so that progressBg.width is measured before it is used.
     */
    private fun updateProgress(total: Long, count: Long) {
        val progressBar = activity.findViewById<View>(R.id.progressbar)
        val progressBg = activity.findViewById<RoundRectProgressBar>(R.id.progressBg)
        val surplusTv = activity.findViewById<TextView>(R.id.surplusTv)
        progressBg.setMax(100f)
        if (total != count) {
            progressBg.post {
                val params = progressBar.layoutParams
                if (count == 0L) {
                    params.width = 0
                    progressBg.setProgress(0f)
                } else {
                    // The ratio is clamped to between 0.01 and 0.99, so a partial count stays
                    // visible and never looks full. For example, 1 of 200 gives 0.005, which
                    // becomes 0.01 and a width of 1% of the bar, and a count above total is held
                    // at 0.99.
                    var progress = count.toFloat() / total.toFloat()
                    if (progress < 0.01) {
                        progress = 0.01f
                    } else if (progress > 0.99) {
                        progress = 0.99f
                    }
                    progressBg.setProgress(progress * 100)
                    val width = (progressBg.width * progress).toInt()
                    // When the filled width plus the remaining-places label would pass the bar's
                    // right edge, the label's right edge is anchored to arrRightLine's right edge
                    // and its top to the parent's top.
                    if (width + surplusTv.width > progressBg.width) {
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(activity.findViewById<ConstraintLayout>(R.id.progressLayout))
                        constraintSet.connect(surplusTv.id, ConstraintSet.RIGHT, activity.findViewById<View>(R.id.arrRightLine).id, ConstraintSet.RIGHT)
                        constraintSet.connect(surplusTv.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        constraintSet.connect(surplusTv.id, ConstraintSet.LEFT, ConstraintSet.UNSET, ConstraintSet.LEFT)
                        constraintSet.applyTo(activity.findViewById<ConstraintLayout>(R.id.progressLayout))
                    }
                    params.width = width
                }
                progressBar.layoutParams = params
            }
        } else {
            // A full quota fills the bar immediately without posting, hides the label and arrow,
            // and shows the completion badge.
            activity.findViewById<ImageView>(R.id.completeIv).visibility = View.VISIBLE
            val params = progressBar.layoutParams
            surplusTv.visibility = View.GONE
            activity.findViewById<ImageView>(R.id.arrIv).visibility = View.GONE
            params.width = progressBg.width
            progressBg.setProgress(100f)
            progressBar.layoutParams = params
        }
    }

    /**
     * Stores info first, then shows places, which default to 0 here unlike the 1 used by
     * updateCounts. A null config returns at that point, so statusChanged and all state views stay
     * as they were.
     */
    @SuppressLint("SetTextI18n")
    fun bindInfo(info: MyPublicSerViceInfo?) {
        this.info = info
        val totalProgress = activity.findViewById<TextView>(R.id.totalProgressTv)
        totalProgress.text = (info?.sponsor?.places ?: 0L).toString()//名额
        val config = activity.getConfig() ?: return
        // A null info gives a null status, which counts as changed unless config.status is also
        // null.
        statusChanged = info?.sponsor?.status != config.status//状态是否改变了
        // An existing application takes precedence over the sponsor state. With no info at all,
        // status 0 is used; the defaults of 1 place and 0 users are not equal, so that path shows
        // "not started".
        when {
            IntentUtils.isNotNull(info) -> {
                val assistantship = info?.assistantship
                if (IntentUtils.isNotNull(assistantship)) {
                    updateReceiveState(assistantship!!)
                } else {
                    updateApplyState(info?.sponsor?.status ?: 0)
                }
            }
            else -> updateApplyState(info?.sponsor?.status ?: 0)
        }
        updateCounts()
    }

    /**
     * A null or empty page marks no more data and leaves pageNum unchanged, while a non-empty page
     * re-enables loading and advances pageNum.
     */
    fun setReceiveList(receiveList: List<Assistantship>?, refresh: Boolean) {
        val emptyLayout = activity.findViewById<EmptyLayoutView>(R.id.emptyLayout)
        val refreshLayout = activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (receiveList == null || receiveList.isEmpty()) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.setNoMoreData(false)
            pageNum++
        }
        // A refresh replaces the list or swaps in the empty view. A load-more finishes the footer
        // with no delay and appends the page, passing a null page straight to addDataList.
        if (refresh) {
            if (receiveList == null || receiveList.isEmpty()) {
                activity.findViewById<RecyclerView>(R.id.receiveRecycler).visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
            } else {
                emptyLayout.visibility = View.GONE
                activity.findViewById<RecyclerView>(R.id.receiveRecycler).visibility = View.VISIBLE
                adapter.setDataList(receiveList)
            }
        } else {
            refreshLayout.finishLoadMore(0)
            adapter.addDataList(receiveList)
        }
    }

    /**
     * Milliseconds are turned into whole minutes by integer division, so 185000 becomes 3.
     * Reaching config.duration opens the apply screen, and a null duration counts as 0, so any
     * time passes. Without a config, nothing happens.
     */
    fun updateCountdown(millis: Long) {
        val config = activity.getConfig() ?: return
        val minute = millis / 1000 / 60
        if (minute >= (config.duration ?: 0L)) {
            activity.startApplyActivity()
        } else {
            activity.showDurationDialog(millis)
        }
    }

    /**
     * Returns before creating the adapter if the activity is invalid. The divider adds 16dp
     * between items and skips the last one.
     */
    fun initView(loadMoreAction: (() -> Unit)?) {
        if (IntentUtils.isActivityInvalid(activity)) {
            return
        }
        activity.findViewById<RecyclerView>(R.id.receiveRecycler).layoutManager = XLinearLayoutManager(App.instance().context)
        activity.findViewById<RecyclerView>(R.id.receiveRecycler).addItemDecoration(RecycleViewDivider(0, 0, IntentUtils.dpToPx(activity, 16f).toInt(), 0, 0).apply { setDrawLastItem(false) })
        adapter = ServiceMemberAdapter(App.instance().context)
        activity.findViewById<RecyclerView>(R.id.receiveRecycler).adapter = adapter
        // Missing numeric config fields show as 0 and missing texts as empty strings; the expiry
        // time is formatted as year-month-day.
        activity?.getConfig()?.let { config ->
            ImageLoader.load(config.imgUrl, activity.findViewById<ImageView>(R.id.activityIconIv))
            activity.findViewById<TextView>(R.id.activityContentTv).text = (AmountFormatter.format(config.bonus
                    ?: 0L)) + "元"
            activity.findViewById<TextView>(R.id.activityNumTv).text = "帮助" + NumberFormatter.formatCount(config.places
                    ?: 0L) + "名学生"
            activity.findViewById<TextView>(R.id.activityNameTv).text = config.title
            activity.findViewById<TextView>(R.id.endTimeTv).text = "结束时间：" + DateUtils2.format(DateUtils2.DatePattern.yyyy_MM_dd, config.expireTime
                    ?: 0L)
            activity.findViewById<TextView>(R.id.launchContentTv).text = config.initiator ?: ""
            activity.findViewById<TextView>(R.id.backgroundContentTv).text = config.description
                    ?: ""
            activity.findViewById<TextView>(R.id.onLineTimeTv).text = config.requirement ?: ""
            activity.findViewById<TextView>(R.id.totalProgressTv).text = (config.places ?: 0L).toString()
        }
        // The listener only invokes the supplied action; a null action leaves load-more doing
        // nothing, since the footer is finished only in setReceiveList.
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreAction?.invoke()
            }
        })
    }

    /** The state label of the student's application (申请成功, 审核中, 申请失败). */
    fun setStatusText(text: String) {
        activity.findViewById<TextView>(R.id.receivesSateTv).text = text
    }

    /**
     * Gives the next page number to request, which is 1 before any non-empty page arrives.
     */
    fun getPageNum(): Int = pageNum

    /**
     * Reflects the last bindInfo call that found a config.
     */
    fun isStatusChanged(): Boolean = statusChanged

    override fun getLayoutId(): Int = R.layout.activity_public_service
}
