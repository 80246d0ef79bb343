/*
 * Builds and fills the student home tab: banners, horizontal study-plan and action strips, a
 * course list, a public-service pager, a teacher list, a learning report and a skeleton
 * placeholder. setupViews must run first, because it creates the adapters, listeners and skeleton
 * that every later method uses. Home data arrives through bindHomeData and is cached in homeData.
 * showHome renders it once, section by section, then clears the cache. Taps on banners and actions
 * all go through onActionClick, which opens a web page, plays a video or opens the poster screen
 * depending on the action type.
 */
package com.zero.xbzx.module.home.view

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.app.mode.Action
import com.zero.xbzx.api.course.model.Course
import com.zero.xbzx.api.home.OnlineReportInfo
import com.zero.xbzx.api.home.PublicServiceConfig
import com.zero.xbzx.api.question.model.ReportTeacherEntity
import com.zero.xbzx.common.adapter.BaseAdapter
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.presenter.PublicServiceActivity
import com.zero.xbzx.module.chat.presenter.TeacherInfoActivity
import com.zero.xbzx.module.course.presenter.CourseDetailActivity
import com.zero.xbzx.module.h5.WebActivity
import com.zero.xbzx.module.home.adapter.ActivityBannerAdapter
import com.zero.xbzx.module.home.adapter.PublicServiceAdapter
import com.zero.xbzx.module.home.adapter.StudentCourseAdapter
import com.zero.xbzx.module.home.adapter.StudentStudyTimingAdapter
import com.zero.xbzx.module.home.adapter.TeacherItemAdapter
import com.zero.xbzx.module.home.presenter.OnlineFragment
import com.zero.xbzx.module.online.presenter.HomeInfoData
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity
import com.zero.xbzx.ui.chatview.keyboard.utils.FileHelper
import com.zero.xbzx.ui.dialog.CommDialog
import com.zero.xbzx.widget.AppDialog
import com.zero.xbzx.widget.RoundCorners as RoundCornerTransformation
import com.zero.xbzx.widget.RecycleViewDivider
import com.zero.xbzx.widget.cardview.XLinearLayoutManager
import com.zero.xbzx.video.player.VideoPlayer
import kotlinx.android.synthetic.main.fragment_online_layout.*
import java.text.DecimalFormat

/**
 * Works through the inherited fragment and findView. The lateinit adapters are assigned only
 * inside setupViews, so calling showCourses, showActions or showStudyPlans before it throws
 * UninitializedPropertyAccessException.
 */
class OnlineFragmentView : BasePresenter<OnlineFragment>() {
    private lateinit var courseAdapter: StudentCourseAdapter
    /**
     * Nullable, unlike the other adapters, so updateFavor and updateFavorByUserId do nothing
     * rather than throw when called before setupViews.
     */
    private var teacherAdapter: TeacherItemAdapter? = null
    private lateinit var actionAdapter: ActionAdapter
    /**
     * The banners and adapters can be read from outside but are assigned only in setupViews.
     */
    var serviceBanner: Banner? = null
        private set
    var activityBanner: Banner? = null
        private set
    var publicServiceAdapter: PublicServiceAdapter? = null
        private set
    var activityAdapter: ActivityBannerAdapter? = null
        private set
    private lateinit var studyHomeAdapter: StudentStudyTimingAdapter

    /**
     * Shown at the end of setupViews, hidden when showHome renders data, and shown again when the
     * empty-state retry is tapped.
     */
    var skeletonScreen: ViewSkeletonScreen? = null
        private set
    /**
     * Pending home data that has not been rendered yet. showHome sets it back to null after
     * rendering, so a second showHome without a new bindHomeData does nothing.
     */
    private var homeData: HomeInfoData? = null

    /**
     * Request code passed to startActivityForResult when a public service page is opened;
     * selectedPosition keeps the banner page that was opened, or -1 if none has been opened yet.
     */
    val REQUEST_CODE = 1
    var selectedPosition = -1

    /**
     * The data is always cached, but it is rendered here only when the fragment reports main state
     * 0. In any other state it waits until showHome is called again.
     */
    fun bindHomeData(data: HomeInfoData) {
        homeData = data
        if (fragment.getStudentMainState() == 0) {
            showHome()
        }
    }

    /**
     * The recommend callback receives the tapped study-plan item; if it is null, those taps do
     * nothing. The early return leaves every adapter uninitialised.
     */
    fun setupViews(recommend: ((RecommendInfo) -> Unit)?) {
        if (IntentUtils.isNull(fragment)) {
            return
        }
        // Setting topView's height to the status bar height pushes the content below the status
        // bar.
        val statusBarHeight =
            DensityUtils.getStatusBarHeight(App.instance().context)
        val topViewContainer = fragment.topView
        topViewContainer.layoutParams = topViewContainer.layoutParams.apply {
            this.height = statusBarHeight
        }
        // 登录了的
        if (UserPrefs.isLogin()) {
            // A logged-in user's avatar is loaded with the default avatar resource as placeholder,
            // and the stored nickname is shown.
            val imageUrl = UserPrefs.getAvatar()
            ImageLoader.load(
                imageUrl,
                fragment.headIv,
                R.mipmap.default_avatar
            )
            fragment.nameTv.apply {
                this.text = UserPrefs.getNickname()
            }
        } else {
            // A logged-out user gets the default avatar resource and a fixed label in place of a
            // nickname.
            ImageLoader.load(
                "",
                fragment.headIv,
                R.mipmap.default_avatar
            )
            fragment.nameTv.apply {
                this.text = "未登录"
            }
        }

        // The activity banner turns pages automatically every 5000 ms and uses a 12dp page margin;
        // its indicator is created once here.
        activityBanner = fragment.activityBanner
        val indicatorView = IndicatorView(activityBanner?.context).apply {
            setIndicatorStyle(4)
            setIndicatorRatio(1.0F)
            setIndicatorRadius(2.0F)
            setIndicatorSelectedRatio(2.5F)
            setIndicatorSelectedRadius(2.0F)
            setIndicatorSpacing(5.0F)
            setIndicatorColor(Color.parseColor("#99FFFFFF"))
            setIndicatorSelectorColor(-1)

            // Lifts the indicator 6dp above the banner's bottom edge.
            this.getParams().bottomMargin = DensityUtils.dp2px(6F)
        }
        activityBanner?.setIndicator(indicatorView)
        activityBanner?.setAutoTurningTime(5000L)?.setPageMargin(0, DensityUtils.dp2px(12F))

        val context = App.instance().context
        activityAdapter = ActivityBannerAdapter(context)
        // The listener ignores its argument and reads the banner's current page, so the action
        // opened is the page on screen. Both the adapter and the banner are force-unwrapped and
        // must still be set when the tap happens.
        activityAdapter?.clickListener = {
            onActionClick(activityAdapter!!.getData(activityBanner!!.currentPager))
        }
        activityBanner?.setAdapter(activityAdapter)


        // The study-plan strip scrolls horizontally and uses the same divider arguments as the
        // action strip below.
        studyHomeAdapter = StudentStudyTimingAdapter(App.instance().context)
        fragment.studyTargetRecycler
            .apply {
                this.layoutManager = XLinearLayoutManager(App.instance().context).apply {
                    this.orientation = RecyclerView.HORIZONTAL
                }
                this.addItemDecoration(
                    RecycleViewDivider(
                        1,
                        ContextCompat.getColor(App.instance().context, R.color.color_line),
                        DensityUtils.dp2px(12F),
                        0,
                        0
                    )
                )
            }.also {
                it.adapter = studyHomeAdapter
            }
        // ClickUtils.isFastClick drops taps that arrive too quickly after the previous one.
        studyHomeAdapter.setOnItemClickListener { itemData ->
            if (!ClickUtils.isFastClick()) {
                recommend?.invoke(itemData)
            }
        }


        // Horizontal strip of action thumbnails; assigning the adapter before the divider has no
        // effect on the result.
        actionAdapter = ActionAdapter()
        fragment.activityRecycler.apply {
            this.layoutManager = XLinearLayoutManager(App.instance().context).apply {
                this.orientation = RecyclerView.HORIZONTAL
            }
        }.also {
            it.adapter = actionAdapter
        }.also {
            it.addItemDecoration(
                RecycleViewDivider(
                    1,
                    ContextCompat.getColor(App.instance().context, R.color.color_line),
                    DensityUtils.dp2px(12F),
                    0,
                    0
                )
            )
        }
        // A tap on an action is sent to onActionClick only when it is not a fast repeat click.
        actionAdapter.clickListener = { action ->
            if (!ClickUtils.isFastClick()) onActionClick(action)
        }


        // Vertical course list with a 10dp divider that also applies at the edges.
        fragment.courseRecycler
            .apply {
                this.addItemDecoration(
                    RecycleViewDivider(
                        0,
                        0,
                        DensityUtils.dp2px(App.instance().context, 10F),
                        0,
                        0
                    ).apply { setIncludeEdge(true) }
                )
                this.layoutManager = XLinearLayoutManager(App.instance().context)
            }.also {
                // The adapter is created inside also, before run assigns it, so the lateinit
                // property is initialised before canScroll and adapter read it.
                courseAdapter = StudentCourseAdapter(App.instance().context, 2)
            }.run {
                courseAdapter.canScroll = true
                this.adapter = this@OnlineFragmentView.courseAdapter
            }
        // Opens the course detail screen with the tapped Course under the "info" key.
        courseAdapter.setOnItemClickListener { course, _ ->
            if (!ClickUtils.isFastClick()) {
                val intent = Intent(fragment.context, CourseDetailActivity::class.java)
                IntentUtils.fillIntent(intent, arrayOf("info" to course))
                fragment.startActivity(intent)
            }
        }

        // The service pager does not auto-play; its indicator is added later in showHome, and only
        // when there is more than one service.
        serviceBanner = fragment.serviceBanner

        serviceBanner?.setPageMargin(0, DensityUtils.dp2px(12F))?.setAutoPlay(false)
        val context1 = App.instance().context
        publicServiceAdapter = PublicServiceAdapter(context1)
        serviceBanner?.setAdapter(publicServiceAdapter)
        // The tap goes ahead only when UserPrefs.ensureLogin returns true. The current pager index
        // is stored in selectedPosition before launching, so a result arriving under REQUEST_CODE
        // can be matched to the service that was opened.
        publicServiceAdapter?.clickListener = {
            if (UserPrefs.ensureLogin()) {
                selectedPosition = serviceBanner!!.currentPager
                val intent = Intent(fragment.context, PublicServiceActivity::class.java)
                IntentUtils.fillIntent(
                    intent,
                    arrayOf("info" to publicServiceAdapter!!.getData(selectedPosition))
                )
                fragment.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        //emptyLayoutView
        fragment.emptyLayout
            .run {
                // Retry asks the fragment to reload and brings back the skeleton until the next
                // showHome hides it.
                this.retryTv.setOnClickListener {
                    fragment.refreshHomeLayout()
                    skeletonScreen?.show()
                }
            }

        //名师
        val teacherRecycler = fragment.teacherRecycler
        // Vertical teacher list with a 12dp divider that also applies at the edges.
        teacherRecycler.layoutManager = XLinearLayoutManager(App.instance().context)
        teacherRecycler.addItemDecoration(
            RecycleViewDivider(0, 0, DensityUtils.dp2px(App.instance().context, 12F), 0, 0).apply {
                setIncludeEdge(true)
            }
        )
        teacherAdapter = TeacherItemAdapter(App.instance().context)
        teacherAdapter!!.viewType = 3
        teacherRecycler.adapter = teacherAdapter
        // An avatar tap needs ensureLogin to pass, then opens the teacher profile with the
        // teacher's username under the "id" key.
        teacherAdapter!!.avatarClickListener = { entity, _ ->
            if (UserPrefs.ensureLogin()) {
                fragment?.let {
                    val intent = Intent(it.context, TeacherInfoActivity::class.java)
                    IntentUtils.fillIntent(intent, arrayOf("id" to entity.username))
                    it.startActivity(intent)
                }
            }
        }
        // A teacher who is already a favourite gets a confirmation dialog before being unliked.
        // Otherwise likeTeacher is called straight away, with the row position alongside the
        // username.
        teacherAdapter!!.likeListener = { entity, position ->
            if (UserPrefs.ensureLogin()) {
                if (entity.isFavor) {
                    showCancelLikeDialog(entity, position)
                } else {
                    fragment?.presenter?.likeTeacher(entity.username, position)
                }
            }
        }

        // Sets the VIP badge from stored prefs once, during setup.
        updateVipIcon()

        //skeletonScreen
        val builder = Skeleton.bind(fragment.rootView)
        builder.load(R.layout.fragment_online_skeleton)
        builder.duration(1000)
        builder.color(R.color.skeleton_color)
        builder.angle(0)
        skeletonScreen = builder.show()
    }

    /**
     * Finds a course by id and copies playCount and favour into that list entry. The scan stops at
     * the first match; if no id matches, nothing changes. The non-null payload lets
     * notifyItemChanged take the partial-bind path.
     */
    fun updateCourse(c: Course) {
        val datas = courseAdapter.dataList
        for (i in datas.indices) {
            val course = datas[i]
            if (TextUtils.equals(course.id, c.id)) {
                course.playCount = c.playCount
                course.favour = c.favour
                courseAdapter.notifyItemChanged(i, "")
                return
            }
        }
    }

    /**
     * An empty list hides the whole action section instead of showing an empty strip.
     */
    fun showActions(actions: List<Action>) {
        if (!actions.isEmpty()) {
            fragment.activityLayout.visibility =
                View.VISIBLE
            actionAdapter.setDataList(actions)
        } else {
            fragment.activityLayout.visibility =
                View.GONE
        }
    }

    /**
     * Hides the section only if the adapter holds no actions, so actions already shown stay
     * visible.
     */
    fun hideEmptyActions() {
        val infos: MutableList<Action?>? = actionAdapter.dataList
        if (infos.isNullOrEmpty()) {
            fragment.activityLayout.visibility =
                View.GONE
        }
    }

    /**
     * Does not change visibility; it only replaces the pages and starts the auto-turning set up in
     * setupViews.
     */
    fun showBanner(infos: List<Action>) {
        activityAdapter?.setDataList(infos)
        activityBanner?.startTurning()
    }

    /**
     * An empty list hides the course section; otherwise the section is shown and its items
     * replaced.
     */
    fun showCourses(courses: List<Course>) {
        if (!courses.isEmpty()) {
            fragment.courseLayout.visibility =
                View.VISIBLE
            courseAdapter.setDataList(courses)
        } else {
            fragment.courseLayout.visibility =
                View.GONE
        }
    }

    /**
     * Hides the course section only when the adapter holds no courses at all.
     */
    fun hideEmptyCourses() {
        val dataList = courseAdapter.dataList
        if (dataList.isNullOrEmpty()) {
            fragment.courseLayout.visibility =
                View.GONE
        }
    }

    /**
     * Runs only while homeData is pending, and hides the skeleton whether the result is content or
     * the empty state.
     */
    fun showHome() {
        if (IntentUtils.isNotNull(homeData)) {
            skeletonScreen?.hide()

            val homeInfoData = homeData as HomeInfoData
            // 显示空状态
            if (IntentUtils.isNull(homeInfoData.banners) &&
                IntentUtils.isNull(homeInfoData.actions) &&
                IntentUtils.isNull(homeInfoData.publicServices) &&
                IntentUtils.isNull(homeInfoData.studyPlans) &&
                IntentUtils.isNull(homeInfoData.courses)
            ) {
                fragment.emptyLayout.visibility =
                    View.VISIBLE
                fragment.scrollView.visibility =
                    View.GONE
                // Offline gets the connection-error state code; online but empty gets the no-data
                // view.
                if (!ErrorHandler.isNetworkConnected()) {
                    fragment.emptyLayout
                        .setStateCode(ResultCode.ConnectError.code())
                } else {
                    fragment.emptyLayout
                        .showNoData()
                }
            } else {
                fragment.emptyLayout.visibility =
                    View.GONE
                fragment.scrollView.visibility =
                    View.VISIBLE

                // A null list leaves its section as it was, while an empty list reaches the show
                // method and hides that section.
                homeInfoData.banners?.let {
                    showBanner(it)
                }
                homeInfoData.actions?.let {
                    showActions(it)
                }
                homeInfoData.publicServices?.let {
                    // The indicator is added only for two or more services. With one service it is
                    // skipped, and a new indicator is built on every render.
                    if (it.size > 1) {
                        val indicatorView = IndicatorView(serviceBanner?.context)
                        indicatorView.setIndicatorColor(Color.parseColor("#EBEBEB"))
                        indicatorView.setIndicatorSelectorColor(
                            ContextCompat.getColor(App.instance().context, R.color.color_primary)
                        )
                        indicatorView.setIndicatorRadius(3F)
                        indicatorView.setIndicatorSpacing(5F)
                        indicatorView.setIndicatorStyle(1)
                        serviceBanner?.setIndicator(indicatorView)
                    }

                    showPublicServices(it)
                }

                homeInfoData.studyPlans?.let {
                    showStudyPlans(it)
                }
                homeInfoData.courses?.let {
                    showCourses(it)
                }
                // Teachers and report are passed even when null, because their methods hide their
                // own sections in that case.
                showTeachers(homeInfoData.teachers)
                showReport(homeInfoData.report)
            }
            // Clearing the cache makes rendering one-shot for each bindHomeData.
            homeData = null
            // The "is_show_recommend" config value, defaulting to true, decides the bottom padding
            // of the scroll content.
            setScrollPadding(CommonConfigStore.getBoolean("is_show_recommend", true))
        }
    }

    /**
     * The list is given to the adapter even when null or empty, so old rows are replaced and the
     * section is hidden.
     */
    private fun showTeachers(list: List<ReportTeacherEntity>?) {
        val teacherLayout = fragment.teacherLayout
        if (list.isNullOrEmpty()) {
            teacherLayout.visibility = View.GONE
        } else {
            teacherLayout.visibility = View.VISIBLE
        }
        teacherAdapter?.setDataList(list)
    }

    /**
     * A null info hides the report section.
     */
    fun showReport(info: OnlineReportInfo?) {
        if (IntentUtils.isNotNull(info)) {
            fragment.reportLayout.visibility =
                View.VISIBLE
            // The "###,###" pattern groups digits in threes; for example, 1234567 prints as
            // 1,234,567 under a locale that uses a comma separator.
            val numFormater = DecimalFormat("###,###")
            fragment.reportRankingTv.text =
                numFormater.format(info!!.ranking)
            fragment.reportTimeTv.text =
                numFormater.format(info.duration)
        } else {
            fragment.reportLayout.visibility =
                View.GONE
        }
    }

    /**
     * An empty list hides the study-plan section; otherwise the strip's items are replaced.
     */
    fun showStudyPlans(datas: List<RecommendInfo>) {
        if (!datas.isEmpty()) {
            fragment.studyPlanLayout.visibility =
                View.VISIBLE
            studyHomeAdapter.setDataList(datas)
        } else {
            fragment.studyPlanLayout.visibility =
                View.GONE
        }
    }

    /**
     * Hides the study-plan section only when its adapter holds no data.
     */
    fun hideEmptyStudyPlans() {
        val dataList = studyHomeAdapter.dataList
        if (dataList.isNullOrEmpty()) {
            fragment.studyPlanLayout.visibility =
                View.GONE
        }
    }

    /**
     * Shows the VIP badge only when a VIP record exists and TimingAlarm.elapsedTime is still below
     * its expireTime; for example, expireTime 1000 with elapsedTime 999 shows it, and 1000 hides
     * it.
     */
    fun updateVipIcon() {
        val vipUser = UserPrefs.getVipUser()
        var vip = false
        vip = vipUser != null && TimingAlarm.elapsedTime < vipUser.expireTime
        val ivVip = findView(R.id.ivVip) as ImageView
        if (vip) {
            ivVip.visibility = View.VISIBLE
        } else {
            ivVip.visibility = View.GONE
        }
    }

    /**
     * A negative position skips the row refresh but can still show the dialog. The dialog appears
     * only for a new like, and only until the user ticks the option not to be reminded again.
     */
    fun updateFavor(pos: Int, flag: Boolean) {
        if (pos > -1) {
            teacherAdapter?.getData(pos)?.isFavor = flag
            teacherAdapter?.notifyItemChanged(pos, "")
        }
        // The same preference key is written by the checkbox in showLikeTeacherDialog.
        if (flag && !CommonConfigStore.getBoolean("remind_like_teacher_not_show", false)) {
            showLikeTeacherDialog()
        }
    }

    /**
     * Matches by username and updates only the first match. The return inside the inline
     * forEachIndexed leaves the whole function.
     */
    fun updateFavorByUserId(userId: String, flag: Boolean) {
        teacherAdapter?.dataList?.forEachIndexed { index, reportTeacherEntity ->
            if (TextUtils.equals(reportTeacherEntity.username, userId)) {
                reportTeacherEntity.isFavor = flag
                teacherAdapter!!.notifyItemChanged(index, "")
                return
            }
        }
    }

    /**
     * Nothing is shown while the fragment has no activity.
     */
    private fun showLikeTeacherDialog() {
        if (IntentUtils.isNull(fragment.activity)) {
            return
        }
        // Reuses a generic dialog layout: the continue button is hidden, the title, tip and cancel
        // texts are replaced, and the not-remind row is shown.
        val dialog = AppDialog(fragment.activity!!, R.style.CommonDialogStyle)
        val view = LayoutInflater.from(fragment.activity)
            .inflate(R.layout.dialog_like_teacher, null, false)
        val checkBox = view.findViewById<CheckBox>(R.id.cb_not_remind)
        val tvTitleRefund = view.findViewById<TextView>(R.id.tv_title_refund)
        val llShowAgain = view.findViewById<LinearLayout>(R.id.ll_show_again)
        val tvContinueAsk = view.findViewById<TextView>(R.id.tv_continue_ask)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
        tvContinueAsk.visibility = View.GONE
        tvTitleRefund.setTextColor(fragment.activity!!.resources.getColor(R.color.text_color_main))
        tvTip.text = "添加喜欢"
        tvTip.paint.isFakeBoldText = true
        llShowAgain.visibility = View.VISIBLE
        tvTitleRefund.text =
            "已经添加该老师为喜欢，也可在「我的」-「我的老师」中查看，有新的问题就可以指定该老师为你解答了哦~"
        tvCancel.text = "我知道了"
        view.findViewById<View>(R.id.tv_continue_ask).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        // The preference is written on every toggle, before the dialog closes, so unticking the
        // box also takes effect at once.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            CommonConfigStore.putBoolean("remind_like_teacher_not_show", isChecked)
        }
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * The confirm button calls unlikeTeacher with the username and row position, then dismisses;
     * the other button only dismisses.
     */
    private fun showCancelLikeDialog(statistical: ReportTeacherEntity, position: Int) {
        val dialog = CommDialog(fragment.activity)
        dialog.setContentTitle("取消喜欢")
            .setMessage("有新的问题，将不能指定该老师为你解答，确定不再喜欢该老师吗？")
        dialog.hideClose().setCancleButton("手抖了~") { dialog.dismiss() }
            .setPositiveButton("确定") {
                fragment.presenter.unlikeTeacher(statistical.username, position)
                dialog.dismiss()
            }.show()
    }

    /**
     * Dispatches on action.type. A null action gives a null type, which falls into the else branch
     * and shows the unsupported toast.
     */
    fun onActionClick(action: Action?) {
        when (action?.type) {
            1 -> {

            }

            // Video actions need a non-blank targetUrl; otherwise a parameter-error toast is
            // shown.
            2 -> {
                if (!IntentUtils.isNull(action) && !action!!.targetUrl.isNullOrBlank()) {
                    playVideo(action.targetUrl)
                } else {
                    showToast("参数错误")
                }
            }

            // Web actions open WebActivity with the URL; the title extra is added only when the
            // title is not blank.
            0 -> {
                if (!IntentUtils.isNull(action) && !action!!.targetUrl.isNullOrBlank()) {
                    if (!action.title.isNullOrBlank()) {
                        val intent = Intent(fragment.context, WebActivity::class.java)
                        IntentUtils.fillIntent(
                            intent,
                            arrayOf(
                                "intent_key_for_web_view" to action.targetUrl,
                                "intent_title_for_web_view" to action.title
                            )
                        )
                        fragment.startActivity(intent)
                    } else {
                        val intent = Intent(fragment.context, WebActivity::class.java)
                        IntentUtils.fillIntent(
                            intent,
                            arrayOf("intent_key_for_web_view" to action.targetUrl)
                        )
                        fragment.startActivity(intent)
                    }
                } else {
                    showToast("参数错误")
                }
            }

            3, 4, 5, 6, 7, 11 -> {

            }

            // Poster actions need ensureLogin to pass and pass a fixed type of 3 together with the
            // target URL.
            12 -> {
                if (UserPrefs.ensureLogin()) {
                    val intent = Intent(fragment.context, OvertakePosterActivity::class.java)
                    IntentUtils.fillIntent(
                        intent,
                        arrayOf(
                            "type" to 3,
                            "url_key" to action!!.targetUrl
                        )
                    )
                    fragment.startActivity(intent)
                }
            }

            else -> {
                ToastUtils.show("当前版本不支持此活动~")
            }
        }
    }

    /**
     * When flag is true the bottom padding is 0, otherwise 18dp; the left, top and right padding
     * keep their current values.
     */
    fun setScrollPadding(flag: Boolean) {
        val recommendView =
            fragment?.scrollContent
        if (IntentUtils.isNotNull(recommendView)) {
            if (flag) {
                recommendView!!.setPadding(
                    recommendView.paddingLeft,
                    recommendView.paddingTop,
                    recommendView.paddingRight,
                    0
                )
            } else {
                recommendView!!.setPadding(
                    recommendView.paddingLeft,
                    recommendView.paddingTop,
                    recommendView.paddingRight,
                    DensityUtils.dp2px(18F)
                )
            }
        }
    }


    /**
     * A null or empty list hides the service section; otherwise the section is shown and the
     * pager's pages are replaced.
     */
    fun showPublicServices(data: List<PublicServiceConfig>?) {

        val publicServiceLayout =
            fragment.publicServiceLayout

        if (data.isNullOrEmpty()) {
            publicServiceLayout.visibility = View.GONE
        } else {
            publicServiceLayout.visibility = View.VISIBLE

            publicServiceAdapter?.setDataList(data)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_online_layout
    }

    /**
     * Adapter for the horizontal action strip; each item is a thumbnail with rounded corners.
     */
    class ActionAdapter : BaseAdapter<Action, ActionAdapter.ItemHolder>(App.instance().context) {
        /**
         * The 5dp corner radius is converted to pixels once per adapter, not on every bind.
         */
        val cornerRadius: Int = DensityUtils.dp2px(5F)

        var clickListener: ((Action) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(
                layoutInflater.inflate(R.layout.home_action_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val info = getData(position)
            holder.bind(info, position)
        }

        /**
         * Inner, so that it can read the adapter's clickListener and getData.
         */
        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val thumbnail: ImageView = itemView.findViewById(R.id.actionIv)

            init {
                // The listener is attached once per holder and reads adapterPosition at tap time,
                // so it always resolves the item currently in that row.
                itemView.setOnClickListener {
                    if (!ClickUtils.isFastClick()) {
                        clickListener?.invoke(getData(adapterPosition))
                    }
                }
            }

            /**
             * Every corner is rounded with cornerRadius, and a default drawable stands in until
             * the image loads; the position argument is not used.
             */
            fun bind(action: Action, position: Int) {
                ImageLoader.loadRounded(
                    action.thumbnail, thumbnail,
                    cornerRadius, RoundCornerTransformation.CornerType.ALL, R.drawable.online_banner_default
                )
            }
        }
    }


    /**
     * 播放视频
     */
    private fun playVideo(url: String?) {
        // Gives up with a toast when no SD card is present, before any permission check.
        if (!FileHelper.isSdCardExist()) {
            ToastUtils.show(App.instance().context.getString(R.string.sdcard_not_exist))
            return
        }
        // When both storage permissions are already held, the video plays at once in the current
        // activity.
        if (PermissionUtils.hasPermissions(
                App.instance().context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            VideoPlayer.play(
                ActivityStack.getInstance().currentActivity(), null, url, ""
            )
        } else {
            (ActivityStack.getInstance().currentActivity() as BaseActivity<*, *>).requestPermission(
                "播放视频需要文件读写权限，是否允许?",
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), object : PermissionCallback {
                    // Called after the user grants the request; plays the same URL.
                    override fun onGetPermission() {
                        VideoPlayer.play(ActivityStack.getInstance().currentActivity(), null, url, "")
                    }

                    // If the user refuses, a failure toast is shown and nothing plays.
                    override fun onPermissionDenied() {
                        val app = App.instance()
                        Toast.makeText(app.context, "没有相关权限，播放失败！", Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
