/*
 * Shows the student's list of question groups. It loads a first page from the local database on a
 * background coroutine, hands drawing to a view delegate, and hands network loads and deletes to a
 * presenter. initData registers two event bus listeners and an IM data listener, and onDestroyView
 * removes them and cancels the coroutine job, so the two calls must stay paired. Tapping an item
 * opens the chat screen, and long-pressing a deletable item shows a delete popup. A guide overlay
 * can also be shown over the group guide image, with one delayed retry if that image is not there
 * yet.
 */
package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.chat.model.enums.StudentStatus
import com.zero.xbzx.api.question.model.TeacherLikeStateChange
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.guideview.GuideBuilder
import com.zero.xbzx.common.guideview.GuideComponent
import com.zero.xbzx.common.log.Logger
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.home.presenter2.GroupListPresenter
import com.zero.xbzx.module.home.adapter.OnGroupItemClickListener
import com.zero.xbzx.module.home.view.NewStudyListPresenter
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.util.IntentUtils
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *     @desc   : 新的我要学习
 */
class NewStudyFragment : AppBaseFragment<NewStudyListPresenter, GroupListPresenter>(), CoroutineScope {
    // Cancelled with the view in onDestroyView, and made anew when the view is made again.
    override var coroutineContext: CoroutineContext = Job() + Dispatchers.Default

    /**
     * Passed as the log tag to this class's Logger calls.
     */
    private val tag = ""

    /**
     * Disposed and set back to null on every onPause through disposeDisposable.
     */
    private var disposable: Disposable? = null

    /**
     * Invoked when the guide overlay is dismissed.
     */
    var guideCallback: (() -> Unit)? = null

    /**
     * Forwards paging to the presenter and does nothing when no presenter exists.
     */
    fun syncAoGroups(limit: Long, offset: Long) {
        if (presenter != null) {
            presenter!!.syncAoGroups(limit, offset)
        }
    }

    private val groupItemListener = object : OnGroupItemClickListener {
        override fun onItemClick(groupInfo: AoGroup) {
            // Drops taps that ClickUtils reports as coming too quickly after the previous one.
            if (ClickUtils.isFastClick()) {
                return
            }
            // Only methods "1" to "4" open the chat. Any other value, including null
            // (TextUtils.equals returns false for it), shows the upgrade toast instead.
            if (TextUtils.equals("1", groupInfo.method)
                    || TextUtils.equals("2", groupInfo.method)
                    || TextUtils.equals("3", groupInfo.method)
                    || TextUtils.equals("4", groupInfo.method)
            ) {
                val app = App.instance()
                val mContext = app.context
                val intent = Intent(mContext, StudentChatActivity::class.java)
                // The group travels to StudentChatActivity under the key "groupInfo". The
                // overridden startActivity below first cancels the parent's guide message.
                intent.putExtra("groupInfo", groupInfo)
                startActivity(intent)
            } else {
                ToastUtils.show("您当前版本不支持查看该条目详情，请升级最新版本！")
            }
        }

        override fun onItemLongClick(anchor: View, groupInfo: AoGroup): Boolean {
            // Types 0 and 3 are deletable only in one of the listed ended states, and type 3 is
            // refused even then. Other types skip the check. For example, type 0 with status 完成
            // gets the popup, and type 3 with the same status returns false.
            if (groupInfo.type == 0 || groupInfo.type == 3) {
                val status = groupInfo.status
                if (status != StudentStatus.完成.status
                        && status != StudentStatus.已经解决.status
                        && status != StudentStatus.审核完成退款.status
                        && status != StudentStatus.审核不通过.status
                        && status != StudentStatus.撤销问题.status
                        && status != StudentStatus.抢答超时.status
                        && status != StudentStatus.超时未确认.status
                        && status != StudentStatus.超时解决.status
                ) {
                    // Returning false leaves the long press unconsumed.
                    return false //只能删除对应状态
                } else {
                    if (groupInfo.type == 3) {
                        return false
                    }
                }
            }
            // Builds the popup content: a "删除" label centred in a padded vertical layout at least
            // 120dp wide.
            val tipsTv = TextView(anchor.context)
            tipsTv.setTextColor(Color.parseColor("#333333"))
            tipsTv.setText("删除")
            tipsTv.setTextSize(14f)
            val linerLayout = LinearLayout(anchor.context)
            val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            linerLayout.setOrientation(LinearLayout.VERTICAL)
            linerLayout.setMinimumWidth(DensityUtils.dp2px(120f))
            linerLayout.setBackgroundResource(R.drawable.bg_guide_tip)

            val padding: Int = DensityUtils.dp2px(8f)
            linerLayout.setPadding(
                    padding, padding, padding,
                    padding
            )
            linerLayout.addView(tipsTv, layoutParams)
            linerLayout.setElevation(DensityUtils.dp2px(8f).toFloat())
            val popWindow = PopupWindow(context)
            popWindow.setContentView(linerLayout)
            popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            popWindow.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))
            popWindow.setOutsideTouchable(true)
            popWindow.setTouchable(true)

            //获取渲染View显示的位置
            popWindow.showAsDropDown(
                    anchor,
                    DensityUtils.getScreenWidth() / 2 - DensityUtils.dp2px(20f),
                    DensityUtils.dp2px(-10f),
                    Gravity.START
            )
            // Tapping the popup asks the presenter to delete the group and then closes the popup.
            linerLayout.setOnClickListener {
                presenter!!.deleteGroup(groupInfo)
                popWindow.dismiss()
            }
            // Consumes the long press so no click follows it.
            return true
        }
    }

    /**
     * The empty state is recomputed only once the view exists. Before that, the value is just
     * stored.
     */
    var tabIndex = 1
        set(value) {
            field = value
            if (isViewCreated) {
                viewDelegate.updateEmptyState()
            }
        }

    //监听老师收藏
    private val likeStateListener = object : EventListener {
        // Name this listener is registered under on the EventBus.
        override fun eventName(): String {
            return "event_like_state_update"
        }

        // Only TeacherLikeStateChange payloads are acted on. Anything else in the first parameter
        // is ignored.
        override fun onEvent(event: BusEvent?) {
            val data = event!!.params[0]
            if (data is TeacherLikeStateChange) {
                val teacherId = data.userId
                val isFavor = data.isFavor
                updateFavor(teacherId, isFavor)
            }
        }
    }

    //监听刷新某个消息
    private val refreshItemListener = object : EventListener {
        override fun eventName(): String {
            return "refresh_group_list_item"
        }

        // Checks for empty params before reading the first one, and redraws only AoGroup payloads.
        override fun onEvent(event: BusEvent) {
            val params = event.params
            if (params.isNotEmpty()) {
                val data = event.params[0]
                if (data is AoGroup) {
                    Logger.logFormat(tag, "", data.groupName)
                    viewDelegate.refreshGroupItem(data)
                }
            }
        }
    }

    /**
     * Runs on the main thread. It sets isFavor on the teacherAnswerInfo of every loaded item whose
     * recevier equals teacherId, changing those objects in place.
     */
    private fun updateFavor(teacherId: String, isFavor: Boolean) {
        launch(Dispatchers.Main) {
            if (viewDelegate != null) {
                val groups = viewDelegate.adapter?.dataList
                groups?.forEach {
                    if (it.teacherAnswerInfo != null) {
                        if (TextUtils.equals(
                                        it.recevier,
                                        teacherId
                                )
                        ) {
                            it.teacherAnswerInfo.isFavor = isFavor
                        }
                    }
                }
            }
        }
    }

    //加载首页数据
    private fun getFistPageData() {
        // Queries offset 0 with pageSize rows on Dispatchers.Default, then switches to the main
        // thread. A non-empty result replaces the list, and a null or empty result shows the empty
        // state.
        launch {
            val async = async {
                val db = GreenDaoManager.getInstance().daoSession
                db.aoGroupDao
                return@async EvaluationHelper.queryGroups(0, viewDelegate.pageSize.toLong())
            }
            withContext(Dispatchers.Main) {
                // Skips the update when the view delegate is gone.
                if (viewDelegate == null) return@withContext
                val groups = async.await()
                if (groups != null && groups.isNotEmpty()) {
                    viewDelegate.setGroupList(groups)
                } else {
                    viewDelegate.updateEmptyState()
                }
            }
        }
    }

    override fun getViewClass(): Class<NewStudyListPresenter> {
        return NewStudyListPresenter::class.java
    }

    override fun createPresenter(): GroupListPresenter {
        return GroupListPresenter()
    }

    /**
     * Safe to call repeatedly, because the field is cleared after the first dispose.
     */
    private fun disposeDisposable() {
        disposable?.let {
            Logger.log(tag, "")
            it.dispose()
            disposable = null
        }
    }

    override fun initData() {
        // CoroutineScope.isActive reads the job's state. After onDestroyView cancels it, this
        // builds a fresh job so launch works again when the view is recreated.
        if (!isActive) coroutineContext = Job() + Dispatchers.Default
        EventBus.getInstance().register(refreshItemListener)
        EventBus.getInstance().register(likeStateListener)
        // Pull-to-refresh callback. Without a login or a presenter, the spinner is stopped at
        // once. Otherwise the presenter reloads the group list.
        viewDelegate.setupView(groupItemListener, {
            if (!UserPrefs.isLogin() || presenter == null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0)
            } else {
                presenter!!.loadStudentGroupList()
            }
        })
        // Removed again in onDestroyView, which keeps each registration matched by one removal.
        IMProvider.getInstance().getListenerRegistry().addListener(viewDelegate.dataListener)
        // Starts a refresh when the last login is newer than the last answer load time.
        if (UserPrefs.getLoginTime() > UserPrefs.getLoadingAnswerTime()) requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        if (UserPrefs.isLogin()) {
            getFistPageData()
        }
        // Runs before the database result arrives. withContext(Main) from the background thread
        // has to be dispatched, so the loaded groups replace this empty list afterwards.
        viewDelegate.setGroupList(ArrayList())
    }

    override fun onDestroyView() {
        // cancel() on a CoroutineScope throws IllegalStateException when its context has no Job,
        // hence the check.
        if (IntentUtils.isNotNull(coroutineContext[Job])) {
            cancel()
        }
        IMProvider.getInstance().getListenerRegistry().removeListener(viewDelegate.dataListener)
        EventBus.getInstance().unregister(refreshItemListener)
        EventBus.getInstance().unregister(likeStateListener)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Disposing here stops the subscription from outliving the visible screen.
        disposeDisposable()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Configures a guide that neither auto-dismisses nor closes on outside touch, with alpha 150
     * and 10dp target padding. If the guide image exists, it is made visible and the guide is
     * shown in a post. Otherwise the attempt is retried once after 500 ms.
     */
    fun showGroupGuide() {
        val builder = GuideBuilder()
        builder.setTargetId(R.id.groupGuide)
        builder.setAlpha(150)
        builder.setHighTargetPadding(DensityUtils.dp2px(10f))

        builder.setEnterAnimationId(android.R.anim.fade_in)
        builder.setExitAnimationId(android.R.anim.fade_out)
        builder.setOutsideTouchDismiss(false)
        builder.setAutoDismiss(false)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.GuideVisibilityListener {
            override fun onShown() {

            }

            override fun onDismiss() {
                // Hides the guide image, then lets the owner continue through guideCallback.
                requireView().findViewById<ImageView>(R.id.groupGuide).visibility = View.GONE
                guideCallback?.invoke()
            }

        })
        builder.addComponent(GuideComponent())
        if (IntentUtils.isNotNull(
                        getView()?.findViewById<ImageView>(R.id.groupGuide)
                )
        ) {
            requireView().findViewById<ImageView>(R.id.groupGuide).visibility = View.VISIBLE
            // Posting lets the visibility change be handled before the guide reads its target
            // view.
            requireView().findViewById<ImageView>(R.id.groupGuide).post {
                builder.setTargetView(
                        getView()?.findViewById<ImageView>(R.id.groupGuide)
                )
                val mGuide = builder.createGuide()
                mGuide.setShouldCheckLocation(false)
                mGuide.show(activity)
            }
        } else {
            val app = App.instance()
            app.mainHandler().postDelayed({
                if (IntentUtils.isNotNull(
                                getView()?.findViewById<ImageView>(R.id.groupGuide)
                        )
                ) {
                    builder.setTargetView(
                            getView()?.findViewById<ImageView>(R.id.groupGuide)
                    )
                    val mGuide = builder.createGuide()
                    requireView().findViewById<ImageView>(R.id.groupGuide).visibility = View.VISIBLE
                    mGuide.setShouldCheckLocation(false)
                    mGuide.show(activity)
                } else {
                    // Retry failed: clears the parent's flag so it no longer treats the guide as
                    // showing.
                    val parentFragment = parentFragment
                    if (parentFragment is StudyFragment) {
                        parentFragment.isGuideShowing = false
                    }
                }
            }, 500)
        }
    }

    /**
     * Every activity started from this fragment first cancels the parent StudyFragment's pending
     * guide message.
     */
    override fun startActivity(intent: Intent?) {
        val parentFragment = parentFragment
        if (parentFragment is StudyFragment) {
            parentFragment.cancelGuideMessage()
        }

        super.startActivity(intent)
    }
}
