/*
 * Runs a screen with two teacher lists, liked teachers and recommended teachers, shown in two
 * RecyclerViews inside one SmartRefreshLayout. setupView has to run first: it creates the two
 * lateinit adapters, wires the refresh and load-more callbacks and ends with autoRefresh. Load
 * results come back through updateTeacherList, and load failures through onLoadFailed. Both read
 * and write the shared pageIndex, loading flags and lastLoadTime. Picking a teacher goes through
 * onTeacherSelected, which selects directly, asks for confirmation or offers a card exchange. Like
 * toggles come back through updateFavorState, which patches the matching adapter row.
 */
package com.zero.xbzx.module.home.view

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lihang.ShadowLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.activitycenter.presenter.SignInActivity
import com.zero.xbzx.module.chat.presenter.TeacherInfoActivity
import com.zero.xbzx.module.home.adapter.TeacherItemAdapter
import com.zero.xbzx.module.home.presenter.MyLikeTeacherFragment
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.widget.AppDialog
import com.zero.xbzx.widget.EmptyLayoutView
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.cardview.XLinearLayoutManager

/**
 * The lint suppression covers the plain android.widget.Switch held in openSwitch.
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
class MyLikeTeacherPresenter : BasePresenter<MyLikeTeacherFragment>() {
    /**
     * The view is looked up again on every access through requireView, so each method that uses
     * root throws if it runs while the fragment has no view.
     */
    private val root: View
        get() = fragment.requireView()

    /**
     * The dialog depends on info.status: status 1 says the platform will contact the teacher, and
     * status 0 or 2 warns that the teacher is busy. Any other status shows no dialog at all.
     */
    private fun showSelectTeacherDialog(info: ReportTeacherEntity, answerMethod: String) {
        // This guard has to come before the activity!! dereference below.
        if (IntentUtils.isActivityInvalid(fragment.activity)) {
            return
        }
        val commDialog = CommDialog(fragment.activity!!)
        when (info.status) {
            1 -> {
                commDialog
                        .setContentTitle("选择${info.nickname}老师")
                        .setBottomMessage("平台将通过系统通知、短信或电话\n等方式帮您联系这位老师")
                        .setCancleButton("取消"
                        ) { v: View? ->
                            commDialog.dismiss()
                        }
                        .setPositiveButton("确定"
                        ) { v: View? ->
                            fragment?.selectTeacher(info, answerMethod)
                            commDialog.dismiss()
                        }.show()
            }
            // The labels here are set the other way round from the status 1 branch: "确定" sits in
            // the cancel slot and is the button that calls selectTeacher, while "取消" sits in the
            // positive slot and only dismisses.
            0, 2 -> {
                commDialog
                        .setContentTitle("选择${info.nickname}老师")
                        .setBottomMessage("当前老师正在忙碌中，可能不能及时\n回复你的问题，确定选择该老师吗？")
                        .setCancleButton("确定"
                        ) { v: View? ->
                            fragment?.selectTeacher(info, answerMethod)
                            commDialog.dismiss()
                        }
                        .setPositiveButton("取消"
                        ) { v: View? ->
                            commDialog.dismiss()
                        }.show()
                // The analytics event name depends on fragment.type, and a type other than 1 or 2
                // records nothing.
                when (fragment.type) {
                    1 -> {
                        EventTracker.track("studyTeacherBusyDialogShow")
                    }
                    2 -> {
                        EventTracker.track("askCheckedTeacherBusyDialog")
                    }
                }
            }
        }
    }

    /**
     * Both adapters are assigned only in setupView, so using them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var likeAdapter: TeacherItemAdapter
    lateinit var recommendAdapter: TeacherItemAdapter
    /**
     * pageIndex starts at 1 and goes up after each refresh or load-more that brings back rows.
     */
    var pageIndex = 1
    /**
     * likeType and recommendType tag which adapter a like toggle came from; they travel through
     * fragment.cancelLike and come back as the type argument of updateFavorState.
     */
    val likeType = 1
    val recommendType = 2
    /**
     * A null or blank answerMethod always leads to the card dialog. Otherwise status 1 selects the
     * teacher at once, and any other status goes to the confirmation dialog. For example, status 2
     * with method "x" shows the busy warning.
     */
    fun onTeacherSelected(info: ReportTeacherEntity, answerMethod: String?) {
        if (answerMethod.isNullOrBlank()) {
            showBuyCardDialog(answerMethod)
        } else {
            if (info.status == 1) {
                fragment?.selectTeacher(info, answerMethod)
            } else {
                showSelectTeacherDialog(info, answerMethod)
            }
        }
    }

    /**
     * openSwitch is found for every fragment type, but its container openLayout is made visible
     * only when the type is 2.
     */
    lateinit var openSwitch: Switch
    /**
     * Each call first clears both loading flags and stamps lastLoadTime. It then branches:
     * refresh, load-more with no rows, or load-more with rows.
     */
    fun updateTeacherList(refresh: Boolean, list: List<ReportTeacherEntity>?, recommendList: List<ReportTeacherEntity>?) {
        var isNoMoreData = false
        likeLoadingMore = false
        recommendLoadingMore = false
        lastLoadTime = TimingAlarm.elapsedTime
        val refreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (refresh) {
            // The threshold is 5: a first page of 5 or fewer liked teachers marks the end of the
            // data, while 6 or more leaves load-more enabled. The same flag later decides whether
            // recommendations are shown.
            isNoMoreData = list == null || list.isEmpty() || list.size <= 5
            refreshLayout.setNoMoreData(isNoMoreData)
            refreshLayout.finishRefresh(0)
            val unLikeHintLayout = root.findViewById<ShadowLayout>(R.id.unLikeHintLayout)
            ImageLoader.load(UserPrefs.getAvatar(), root.findViewById<ImageView>(R.id.headIv), R.mipmap.default_head)
            val nameTv = root.findViewById<TextView>(R.id.nameTv)
            nameTv.text = UserPrefs.getNickname()
            val myLikeLayout = root.findViewById<LinearLayout>(R.id.myLikeLayout)
            val emptyLayout = root.findViewById<EmptyLayoutView>(R.id.emptyLayout)
            val recommendLayout = root.findViewById<LinearLayout>(R.id.recommendLayout)
            // If both lists are empty, only the empty view stays visible. The adapters are not
            // cleared, so their old rows remain, hidden.
            if (list.isNullOrEmpty() && recommendList.isNullOrEmpty()) {
                myLikeLayout.visibility = View.GONE
                unLikeHintLayout.visibility = View.GONE
                recommendLayout.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
                return
            }
            emptyLayout.visibility = View.GONE
            // The hint shown when nothing is liked appears only for fragment type 1.
            if (list.isNullOrEmpty()) {
                if (fragment.type == 1) {
                    unLikeHintLayout.visibility = View.VISIBLE
                }
                myLikeLayout.visibility = View.GONE
            } else {
                if (fragment.type == 1) {
                    unLikeHintLayout.visibility = View.GONE
                }
                pageIndex++
                myLikeLayout.visibility = View.VISIBLE
                likeAdapter.setDataList(list)
                if (fragment.type == 1) {
                    // This margin applies only when recommendLayout sits in a ConstraintLayout;
                    // the margin at the recommendation step below applies only to LinearLayout
                    // params. Whichever matches the parent takes effect.
                    if (list.size > 5) {
                        val layoutParams = recommendLayout.layoutParams
                        if (layoutParams is ConstraintLayout.LayoutParams) {
                            layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(15f))
                        }
                    }
                }
            }
            // Recommendations appear only when the liked list has no further pages, so they sit
            // under a finished liked list. Otherwise the section is hidden.
            if (isNoMoreData) {
                if (recommendList.isNullOrEmpty()) {
                    if (fragment.type == 1) {
                        unLikeHintLayout.visibility = View.GONE
                    }
                    recommendLayout.visibility = View.GONE
                } else {
                    recommendLayout.visibility = View.VISIBLE
                    // removeList gathers the recommended entries that list does not contain, using
                    // equals of ReportTeacherEntity, and those are the rows the adapter shows. If
                    // every recommendation is already liked, the section is hidden.
                    if (!list.isNullOrEmpty()) {
                        // only recommend teachers that are not liked yet
                        val removeList: MutableList<ReportTeacherEntity> = ArrayList()
                        for (recommendEntity in recommendList) {
                            if (!list.contains(recommendEntity)) {
                                removeList.add(recommendEntity)
                            }
                        }
                        if (removeList.isEmpty()) {
                            recommendLayout.visibility = View.GONE
                        } else {
                            recommendAdapter.setDataList(removeList)
                        }
                    } else {
                        recommendAdapter.setDataList(recommendList)
                    }
                    if (fragment.type == 1) {
                        val layoutParams = recommendLayout.layoutParams
                        if (layoutParams is LinearLayout.LayoutParams) {
                            layoutParams.setMargins(0, DensityUtils.dp2px(10f), 0, DensityUtils.dp2px(15f))
                        }
                    }
                }
            } else {
                recommendLayout.visibility = View.GONE
            }
        } else if (list.isNullOrEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.finishLoadMore(0)
            // Rows already in likeAdapter are dropped, so an entry repeated across pages is shown
            // once. pageIndex still goes up even when every row was a duplicate.
            val addList: MutableList<ReportTeacherEntity> = ArrayList()
            for (entity in list) {
                if (!likeAdapter.dataList.contains(entity)) {
                    addList.add(entity)
                }
            }
            likeAdapter.addDataList(addList)
            pageIndex++
        }
    }

    /**
     * lastLoadTime is set from TimingAlarm.elapsedTime on every success and failure; this class
     * writes it but does not read it.
     */
    var lastLoadTime: Long = 0
    /**
     * This class only ever clears recommendLoadingMore and likeLoadingMore.
     */
    var recommendLoadingMore = false

    /**
     * The dialog has a single button and a "do not show again" box. Each check change is written
     * to "remind_like_teacher_not_show" at once, and that key is what updateFavorState reads
     * before calling here.
     */
    private fun showAddLikeDialog() {
        if (IntentUtils.isActivityInvalid(fragment.activity)) {
            return
        }
        val appDialog = AppDialog(fragment.activity!!, R.style.dialog)
        val content = LayoutInflater.from(fragment.activity).inflate(R.layout.app_dialog, null, false)
        val checkBox = content.findViewById<CheckBox>(R.id.notShowCheckBox)
        val contentTv = content.findViewById<TextView>(R.id.contentTv)
        val notShowLayout = content.findViewById<LinearLayout>(R.id.notShowLayout)
        val cancelTv = content.findViewById<TextView>(R.id.cancelTv)
        val okTv = content.findViewById<TextView>(R.id.okTv)
        val titleTv = content.findViewById<TextView>(R.id.titleTv)
        // The cancel view is hidden, which leaves okTv as the only button, though both get the
        // same dismiss listener.
        cancelTv.visibility = View.GONE
        contentTv.setTextColor(fragment.activity!!.resources.getColor(R.color.textnormal_color))
        titleTv.text = "添加喜欢"
        val paint = titleTv.paint
        paint.isFakeBoldText = true
        notShowLayout.visibility = View.VISIBLE
        contentTv.text = "已经添加该老师为喜欢，也可在「我的」-「我的老师」中查看，有新的问题就可以指定该老师为你解答了哦~"
        okTv.text = "我知道了"
        content.findViewById<View>(R.id.cancelTv).setOnClickListener { v: View? -> appDialog.dismiss() }
        content.findViewById<View>(R.id.okTv).setOnClickListener { v: View? -> appDialog.dismiss() }
        checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean -> CommonConfigStore.putBoolean("remind_like_teacher_not_show", isChecked) }
        appDialog.setContentView(content)
        appDialog.setCancelable(true)
        appDialog.setCanceledOnTouchOutside(true)
        appDialog.show()
    }

    /**
     * The row is patched only when position lies in 0 until itemCount of the adapter that type
     * names. The dialog check sits outside those bounds checks, so for example position 7 on a
     * 3-row list changes no row but can still show the dialog.
     */
    fun updateFavorState(position: Int, type: Int, isLike: Boolean) {
        if (position > -1) {
            if (type == likeType) {
                if (position < likeAdapter.itemCount) {
                    (likeAdapter.getData(position) as ReportTeacherEntity).isFavor = isLike
                    // The non-null payload asks for a partial rebind of just that row rather than
                    // a full one.
                    likeAdapter.notifyItemChanged(position, "")
                }
            } else if (type == recommendType) {
                if (position < recommendAdapter.itemCount) {
                    (recommendAdapter.getData(position) as ReportTeacherEntity).isFavor = isLike
                    recommendAdapter.notifyItemChanged(position, "")
                }
            }
            // The add-like notice appears only when the teacher became liked and the user has not
            // ticked "do not show again".
            if (isLike) {
                if (!CommonConfigStore.getBoolean("remind_like_teacher_not_show", false)) {
                    showAddLikeDialog()
                }
            }
        }
    }

    /**
     * Only recommendLoadingMore is cleared here.
     */
    fun onLoadFailed(code: ResultCode, isRefresh: Boolean) {
        lastLoadTime = TimingAlarm.elapsedTime
        recommendLoadingMore = false
        val refreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (isRefresh) {
            refreshLayout.finishRefresh(0)
            // A failed refresh turns load-more off until a later successful refresh sets it again.
            // The empty view shows the state code from code.code().
            refreshLayout.setNoMoreData(true)
            val emptyLayout = root.findViewById<EmptyLayoutView>(R.id.emptyLayout)
            emptyLayout.visibility = View.VISIBLE
            val emptyLayoutView = root.findViewById<EmptyLayoutView>(R.id.emptyLayout)
            emptyLayoutView.setStateCode(code.code())
            val recommendLayout = root.findViewById<LinearLayout>(R.id.recommendLayout)
            recommendLayout.visibility = View.GONE
        } else {
            refreshLayout.finishLoadMore(0)
        }
    }

    var likeLoadingMore = false
    /**
     * The method must run before updateTeacherList or updateFavorState, since it creates both
     * adapters. If the fragment is invalid it returns before that point and leaves them
     * unassigned.
     */
    fun setupView(refreshListener: (() -> Unit)?, loadMoreListener: (() -> Unit)?,
                  onSelectTeacher: ((ReportTeacherEntity) -> Unit)?) {
        if (IntentUtils.isActivityInvalid(fragment)) {
            return
        }
        if (fragment.type == 2) {
            val openLayout = root.findViewById<ConstraintLayout>(R.id.openLayout)
            openLayout.visibility = View.VISIBLE
        }
        openSwitch = root.findViewById(R.id.openSwitch)
        likeAdapter = TeacherItemAdapter(App.instance().context)
        recommendAdapter = TeacherItemAdapter(App.instance().context)
        likeAdapter.mode = fragment.type
        // Both adapters share mode from fragment.type but take different viewType values, 2 for
        // liked rows and 1 for recommended rows.
        likeAdapter.viewType = 2
        recommendAdapter.mode = fragment.type
        recommendAdapter.viewType = 1
        val myLikeRecycler = root.findViewById<RecyclerView>(R.id.myLikeRecycler)
        val recommendRecycler = root.findViewById<RecyclerView>(R.id.recommendRecycler)
        myLikeRecycler.layoutManager = XLinearLayoutManager(App.instance().context)
        recommendRecycler.layoutManager = XLinearLayoutManager(App.instance().context)
        // The 12dp divider goes only on the recommended list, and is also drawn after the last
        // item.
        val divider = RecycleViewDivider(0, 0,
                DensityUtils.dp2px(App.instance().context, 12f), 0, 0)
        divider.setDrawLastItem(true)
        recommendRecycler.addItemDecoration(divider)
        myLikeRecycler.adapter = likeAdapter
        recommendRecycler.adapter = recommendAdapter
        val refreshLayout = root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Both refresh callbacks ignore the layout argument and just call the lambdas passed in,
        // which may be null.
        refreshLayout.setOnLoadMoreListener { refreshLayout -> loadMoreListener?.invoke() }
        refreshLayout.setOnRefreshListener { refreshLayout -> refreshListener?.invoke() }
        // Selection passes only the entity on and drops the row index.
        likeAdapter.selectListener = { entity, _ -> onSelectTeacher?.invoke(entity) }
        recommendAdapter.selectListener = { entity, _ -> onSelectTeacher?.invoke(entity) }
        // An avatar tap in either list opens TeacherInfoActivity, with the teacher's username
        // under the "id" extra.
        val listener: (ReportTeacherEntity, Int) -> Unit = { entity, _ ->
            val intent = Intent(fragment.context, TeacherInfoActivity::class.java)
            IntentUtils.putExtras(intent, "id" to entity.username)
            fragment.startActivity(intent)
        }
        likeAdapter.avatarClickListener = listener
        recommendAdapter.avatarClickListener = listener
        // Like toggles go to fragment.cancelLike with the list's type tag, so a later
        // updateFavorState call can find the right adapter and index.
        val likeListener: (ReportTeacherEntity, Int) -> Unit = { teacher, index -> fragment.cancelLike(teacher, index, likeType) }
        likeAdapter.likeListener = likeListener
        val recommendListener: (ReportTeacherEntity, Int) -> Unit = { teacher, index -> fragment.cancelLike(teacher, index, recommendType) }
        recommendAdapter.likeListener = recommendListener
        // autoRefresh runs the refresh listener set above, which starts the first load.
        refreshLayout.autoRefresh()
    }

    /**
     * onTeacherSelected calls this only with a null or blank method, so the card-exchange texts
     * below are always set on that path.
     */
    private fun showBuyCardDialog(answerMethod: String?) {
        if (IntentUtils.isActivityInvalid(fragment.activity)) {
            return
        }
        val appDialog = AppDialog(fragment.activity!!, R.style.dialog)
        val layoutInflater = LayoutInflater.from(fragment.activity)
        val content = layoutInflater.inflate(R.layout.app_dialog, null, false)
        val checkBox = content.findViewById<CheckBox>(R.id.notShowCheckBox)
        val contentTv = content.findViewById<TextView>(R.id.contentTv)
        val notShowLayout = content.findViewById<LinearLayout>(R.id.notShowLayout)
        val cancelTv = content.findViewById<TextView>(R.id.cancelTv)
        val okTv = content.findViewById<TextView>(R.id.okTv)
        val titleTv = content.findViewById<TextView>(R.id.titleTv)
        contentTv.setTextColor(fragment.activity!!.resources.getColor(R.color.textnormal_color))
        titleTv.text = "选择老师"
        val paint = titleTv.paint
        paint.isFakeBoldText = true
        // The "do not show again" row is hidden in this dialog.
        notShowLayout.visibility = View.GONE
        if (answerMethod.isNullOrBlank()) {
            contentTv.text = "当前没有可用选师卡,选师卡可以专享喜欢的老师为自己解决问题"
            cancelTv.text = "取消"
            okTv.text = "兑换选师卡"
        }
        content.findViewById<View>(R.id.cancelTv).setOnClickListener { v: View? -> appDialog.dismiss() }
        // The OK button opens SignInActivity in exchange mode with type 3, closes the dialog and
        // records a click event chosen by fragment.type.
        content.findViewById<View>(R.id.okTv).setOnClickListener { v: View? ->
            val intent = Intent(fragment.context, SignInActivity::class.java)
            IntentUtils.putExtras(intent, "sign_in_exchange" to true, "type" to 3)
            fragment.startActivity(intent)
            appDialog.dismiss()
            when (fragment.type) {
                1 -> {
                    EventTracker.track("studyTeacherBuyCardClick")
                }
                2 -> {
                    EventTracker.track("askCheckedTeacherBuyCardClick")
                }
            }
        }
        // Ticking the box stores the choice through StudentPrefs at once and records an event
        // chosen by fragment.type.
        checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            StudentPrefs.setRemindChooseTeacherCardNotShow(isChecked)
            when (fragment.type) {
                1 -> {
                    EventTracker.track("studyTeacherBuyCardNoRemind")
                }
                2 -> {
                    EventTracker.track("askCheckedTeacherBuyNoRemind")
                }
            }
        }
        appDialog.setContentView(content)
        appDialog.setCancelable(true)
        appDialog.setCanceledOnTouchOutside(true)
        appDialog.show()
        // The show event is recorded only after show() has been called.
        when (fragment.type) {
            1 -> {
                EventTracker.track("studyTeacherBuyDialogShow")
            }
            2 -> {
                EventTracker.track("askCheckedTeacherBuyDialog")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_like_teacher
    }
}
