/*
 * Bottom-anchored, full-width dialog in which a student rates a group's teacher with stars, tags,
 * free text and an anonymity choice, or views an evaluation that is already finished. onCreate
 * picks the mode from group.scomment. With 1, inputs are locked and the stored or fetched
 * evaluation is shown through loadTeacherEvaluation, fillExistingEvaluation and showFeatureTags.
 * Otherwise tags come from the StudentPrefs cache or loadCommentTags, and the rating listener
 * swaps between the good and bad lists through showPraiseTags. Tag taps fill labelSelection, the
 * adapter joins them into features, and submit builds CommentRequestParams for submitEvaluation.
 * Three Disposable fields track requests in flight: each callback nulls its field, and
 * disposeRequests and onStop cancel them.
 */
package com.zero.xbzx.module.evaluation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.api.evaluation.CommentRequestParams
import com.zero.xbzx.api.evaluation.CommentTagsResult
import com.zero.xbzx.api.evaluation.EvaluationApi
import com.zero.xbzx.api.evaluation.PraiseInfo
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.filter.ContentChecker
import com.zero.xbzx.common.analytics.EventTracker
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.greendao.gen.AoGroupDao
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.evaluation.helper.EvaluationHelper
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.common.utils.ToastUtils as UIToast
import com.zero.xbzx.ui.flowlayout.FlowLayout
import com.zero.xbzx.ui.flowlayout.TagAdapter
import com.zero.xbzx.ui.flowlayout.TagFlowLayout
import com.zero.xbzx.widget.BaseDialog
import com.zero.xbzx.widget.CommIndexEditText
import com.zero.xbzx.util.IntentUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Takes the group being evaluated and whether the dialog opens in the satisfied state. The group
 * is read for its ids, receiver, method, scomment flag and cached teacherEval, and it is changed
 * and persisted when a teacher evaluation arrives.
 */
class CommentDialog(
    context: Context,
    private val group: AoGroup,
    initiallySatisfied: Boolean
) : BaseDialog(
    context, R.style.commentFullScreenDialog
), View.OnClickListener {

    //不满意
    private val dissatisfiedTv: TextView

    //满意
    private val satisfiedTv: TextView
    /**
     * Bound to the view with id dissatisfiedIv; onClick treats it like dissatisfiedTv and switches
     * to the dissatisfied state.
     */
    private val satisfiedIv: ImageView
    /**
     * Bound to the view with id satisfiedIv; onClick treats it like satisfiedTv.
     */
    private val satisfiedIconView: ImageView

    //评价标签适配器
    private lateinit var evaluationLabelAdapter: TagAdapter<*>
    /**
     * In edit mode its change listener drives star, the impression text, satisfied and which tag
     * list is shown.
     */
    private val levelStarBar: RatingBar
    private var aoGroupDao: AoGroupDao
    private val impressionTv: TextView
    private val evaluateTagLayout: TagFlowLayout
    private val indexEdit: CommIndexEditText
    private val anonymousCheckBox: CheckBox
    private val submitTv: TextView
    private val titleTv: TextView
    private val closeIv: ImageView
    /**
     * Set from the constructor argument in init; onCreate uses it to pick the first tag list and
     * the starting star level.
     */
    private var initiallySatisfied //代表是否满意
            = false
    /**
     * Sent as isPraise on submit: true becomes 1 and false becomes 2.
     */
    private var satisfied = true
    /**
     * Comma-joined text of the selected tags. The tag adapter rebuilds it while rendering, and it
     * is reset to an empty string whenever the rating or the satisfied choice changes.
     */
    private var features //选中的标签 多个逗号分隔
            : String? = null
    /**
     * Filled from the server or the StudentPrefs cache; the rating listener shows goodPraises for
     * ratings of 4 and up and badPraises below 4.
     */
    private val goodPraises: MutableList<PraiseInfo> =
        ArrayList()
    private val badPraises: MutableList<PraiseInfo> =
        ArrayList()

    //评价的星级
    private var star = 5

    /**
     * Selected tags, keyed by adapter position and holding the tag text; a non-empty value marks a
     * tag as selected. Positions refer to the list shown at the time, so every rating change
     * clears the selection before another list is shown.
     */
    private var labelSelection =
        SparseArray<String?>()
    /**
     * A true result from check makes submit show the illegal-content toast and send nothing.
     */
    private val contentChecker =
        ContentChecker()

    //是否正在执行更新评价结果请求
    private var teacherEvalPending = false
    /**
     * Non-null while the previous-evaluation request runs; both callbacks set it back to null and
     * onStop disposes it.
     */
    private var teacherEvalDisposable: Disposable? = null
    /**
     * Non-null while a tag request runs; its callbacks null it and disposeRequests cancels it.
     */
    private var tagsDisposable: Disposable? = null
    /**
     * Non-null while a submit request runs; its callbacks null it and disposeRequests cancels it.
     */
    private var commentDisposable: Disposable? = null
    /**
     * Fetches the tag lists, caches them and shows the list that matches initiallySatisfied. Any
     * running tag or submit request is cancelled first. Both lists are emptied so that a failed
     * request leaves no stale tags.
     */
    private fun loadCommentTags() {
        disposeRequests()
        goodPraises.clear()
        badPraises.clear()
        // Only the value "4" is forwarded as the method filter; any other group method requests
        // with null. The same value keys the StudentPrefs cache below.
        val method = if ("4" == group.method) {
            "4"
        } else {
            null
        }
        // disposeRequests has just set tagsDisposable to null, so this branch always runs here.
        if (tagsDisposable == null) {
            tagsDisposable = RetrofitHelper.create(
                EvaluationApi::class.java
            ).getCommentTags(method)
                .subscribeOn(Schedulers.io())
                .flatMap(CommentTagsMapper.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultResponse<CommentTagsResult?>> {
                    @SuppressLint("UseSparseArrays")
                    @Throws(Exception::class)
                    override fun accept(result: ResultResponse<CommentTagsResult?>) {
                        // A null payload skips every update; only the disposable is cleared below.
                        if (result.result != null) {
                            //成功获取数据之后保存这个时间
                            StudentPrefs.setLoadCommentTagTime(
                                System.currentTimeMillis()
                            )
                            // Stored under the same method value; onCreate reads it back through
                            // StudentPrefs.getCommentTag(group) while the saved load time is still
                            // current.
                            StudentPrefs.saveCommentTag(
                                result.result,
                                method
                            )
                            goodPraises.addAll(result.result!!.goodPraise)
                            badPraises.addAll(
                                result.result!!
                                    .badPraise
                            )
                            // A fresh, empty selection; the size argument is only the initial
                            // capacity.
                            labelSelection =
                                SparseArray(
                                    goodPraises.size
                                )
                            // satisfied is synced to the chosen list, so a submit made without
                            // touching the rating sends the matching isPraise.
                            showPraiseTags(if (initiallySatisfied) goodPraises else badPraises)
                            satisfied = initiallySatisfied
                            //请求完成之后必须手动置空
                        }
                        // Cleared on every success path so that later loads are not blocked by the
                        // null check.
                        tagsDisposable = null
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        // On failure the lists stay empty from the clear at the start, so no tags
                        // are shown.
                        tagsDisposable = null
                    }
                })
        }
    }


    /**
     * Installs a selectable adapter over praiseInfos. Selection lives in labelSelection, and every
     * toggle calls notifyDataChanged, so getView runs again for every position and recomputes
     * features and the submit button state.
     */
    private fun showPraiseTags(
        praiseInfos: List<PraiseInfo>
    ) {
        evaluationLabelAdapter =
            object : TagAdapter<PraiseInfo>(praiseInfos) {
                @SuppressLint("InflateParams")
                override fun getView(
                    parent: FlowLayout,
                    position: Int,
                    labelNode: PraiseInfo
                ): View {
                    // Inflated against the tag layout without attaching, so the layout params from
                    // the XML apply.
                    val textView =
                        LayoutInflater.from(App.instance().context)
                            .inflate(
                                R.layout.layout_tag_label,
                                evaluateTagLayout, false
                            ) as TextView
                    textView.text = labelNode.praise
                    // Reset on every rendered tag and rebuilt only at the last position, so after
                    // a full pass it reflects the current selection.
                    features = ""
                    if (!TextUtils.isEmpty(labelSelection.get(position))) {
                        textView.setBackgroundResource(R.drawable.shape_tag_label_select)
                        textView.setTextColor(context.resources.getColor(R.color.color_CD8632))
                    } else {
                        textView.setBackgroundResource(R.drawable.shape_tag_label_normal)
                        textView.setTextColor(context.resources.getColor(R.color.color_666666))
                    }
                    // Joins the selected tags in key order and strips the leading comma. With {0:
                    // "A", 2: "C"} the builder holds ",A,C" and features becomes "A,C". With no
                    // selection features stays empty.
                    if (position == praiseInfos.size - 1) {
                        if (labelSelection.size() > 0) {
                            val stringBuilder =
                                StringBuilder()
                            for (i in 0 until labelSelection.size()) {
                                stringBuilder.append(",")
                                val praise = labelSelection.get(labelSelection.keyAt(i))
                                stringBuilder.append(praise)
                            }
                            features = stringBuilder.substring(1)
                        }
                    }
                    // Submit is enabled only while at least one tag is selected.
                    submitTv.isEnabled = labelSelection.size() > 0
                    return textView
                }

                // Toggles the tag at position: a selected tag is removed, an unselected one is
                // stored with its text, and then the whole list is re-rendered.
                override fun onSelected(
                    position: Int,
                    view: View
                ) {
                    super.onSelected(position, view)
                    val praise = praiseInfos[position].praise
                    if (!TextUtils.isEmpty(labelSelection.get(position))) {
                        labelSelection.remove(position)
                    } else {
                        labelSelection.put(position, praise)
                    }
                    // Re-rendering is what updates features and the submit state, because both are
                    // computed in getView.
                    evaluationLabelAdapter.notifyDataChanged()
                }
            }

        evaluateTagLayout.setAdapter(evaluationLabelAdapter)
    }

    /**
     * Shows a stored evaluation: the star rating and its impression line, anonymity, the free text
     * and the chosen tags. A null params does nothing. A star outside 1 to 5 sets the rating but
     * leaves the impression text unchanged.
     */
    private fun fillExistingEvaluation(
        params: CommentRequestParams?
    ) {
        if (params == null) {
            return
        }
        levelStarBar.rating = params.star.toFloat()
        when (params.star) {
            1 -> impressionTv.text = "非常不满意，各方面都差劲"
            2 -> impressionTv.text = "不满意，比较差劲"
            3 -> impressionTv.text = "一般，还需进步"
            4 -> impressionTv.text = "比较满意，稍有不足"
            5 -> impressionTv.text = "非常满意，无可挑剔"
        }
        anonymousCheckBox.isChecked = params.isAnonymous
        val evaluation =
            !params.evaluation.isNullOrBlank()
        val remark = !params.remark.isNullOrBlank()
        // The evaluation text takes precedence over remark; if both are blank the text box is
        // hidden.
        val text = if (evaluation) params.evaluation else {
            if (remark) params.remark else null
        }
        if (text.isNullOrBlank()) {
            indexEdit.visibility = View.GONE
        } else {
            indexEdit.editText.setText(text)
            indexEdit.visibility = View.VISIBLE
        }
        // Stored tags are a comma-separated string, e.g. "A,B" becomes ["A", "B"] and is shown as
        // selected labels; with no tags the layout is hidden.
        if (!TextUtils.isEmpty(params.features)) {
            val features = params.features
            val array =
                features.split(",").toTypedArray()
            evaluateTagLayout.visibility = View.VISIBLE
            showFeatureTags(array)
        } else {
            evaluateTagLayout.visibility = View.GONE
        }
    }

    //计算RatingBar的高度 动态设置这个RatingBar的高度
    private fun adjustRatingBarHeight() {
        // If decoding throws, the height stays 0 and that value is still applied to the rating
        // bar.
        var height = 0
        try {
            val bitmap =
                BitmapFactory.decodeResource(App.instance().context.resources, R.drawable.ic_rating_star)
            height = bitmap.height
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The cast requires levelStarBar to sit directly inside a ConstraintLayout.
        val layoutParams = levelStarBar.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = height
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        levelStarBar.layoutParams = layoutParams
    }

    /**
     * Read-only tag display for a finished evaluation. Every label gets the selected style, and
     * the tag layout is made unclickable, unfocusable and disabled each time a label is built, so
     * taps change nothing.
     */
    @SuppressLint("InflateParams")
    private fun showFeatureTags(array: Array<String>) {
        evaluationLabelAdapter = object : TagAdapter<String?>(
            array.toList()
        ) {
            override fun getView(
                parent: FlowLayout,
                position: Int,
                s: String?
            ): View {
                val label =
                    (LayoutInflater.from(App.instance().context)
                        .inflate(
                            R.layout.layout_tag_label,
                            evaluateTagLayout, false
                        ) as TextView)
                label.text = s
                evaluateTagLayout.isClickable = false
                evaluateTagLayout.isFocusable = false
                evaluateTagLayout.isEnabled = false
                label.setBackgroundResource(R.drawable.shape_tag_label_select)
                label.setTextColor(
                    App.instance().context.resources.getColor(R.color.color_CD8632)
                )
                return label
            }
        }
        evaluateTagLayout.setAdapter(evaluationLabelAdapter)
    }

    /**
     * Handles the two satisfied and dissatisfied toggles, submit and close. A toggle sets the
     * rating and the selected labels, clears features and disables submit until a tag is picked
     * again. onClick never changes star, which is set only in onCreate and in the rating listener.
     */
    override fun onClick(v: View?) {
        when {
            // Satisfied choice: rating 5.
            v === satisfiedIconView || v === satisfiedTv -> {
                satisfied = true
                levelStarBar.rating = 5f
                dissatisfiedTv.isSelected = false
                satisfiedTv.isSelected = true
                features = ""
                submitTv.isEnabled = false
            }
            // Dissatisfied choice: rating 3.
            v === satisfiedIv || v === dissatisfiedTv -> {
                satisfied = false
                levelStarBar.rating = 3f
                dissatisfiedTv.isSelected = true
                satisfiedTv.isSelected = false
                features = ""
                submitTv.isEnabled = false
            }
            v === submitTv -> {
                val indexStr = indexEdit.text.toString()
                if (contentChecker.check(indexStr)) {
                    ToastUtils.show(
                        App.instance().context
                            .resources.getString(R.string.txt_content_illeagal)
                    )
                } else {
                    // Built from the current state: features from the tag selection, sender and
                    // nickname from UserPrefs, receiver and group id from the group, the entered
                    // text, anonymity and star.
                    val requestParams =
                        CommentRequestParams()
                    requestParams.features = features
                    requestParams.fromUser =
                        UserPrefs.getUsername()
                    requestParams.toUser = group.recevier
                    requestParams.groupId = group.groupId
                    requestParams.isPraise = if (satisfied) 1 else 2
                    requestParams.evaluation =
                        indexEdit.text.toString()
                    requestParams.isAnonymous = anonymousCheckBox.isChecked
                    requestParams.nickname = UserPrefs.getNickname()
                    requestParams.star = star
                    submitEvaluation(requestParams)
                    // Tracked when the request is sent, not when it succeeds.
                    EventTracker.track("evaluateevent")
                }

            }
            // Posts "evaluation_no" with the group, then dismisses and cancels the tag and submit
            // requests.
            v === closeIv -> {
                EventBus.getInstance()
                    .post(BusEvent("evaluation_no", group))
                dismiss()
                disposeRequests()
            }
        }
    }

    /**
     * Cancels and clears the tag and submit requests; the previous-evaluation request is left to
     * onStop.
     */
    private fun disposeRequests() {
        if (IntentUtils.isNotNull(tagsDisposable)) {
            tagsDisposable!!.dispose()
            tagsDisposable = null
        }
        if (IntentUtils.isNotNull(commentDisposable)) {
            commentDisposable!!.dispose()
            commentDisposable = null
        }
    }

    /**
     * Posts the evaluation behind a loading indicator. On success the group is taken from
     * IMProvider's cache by group id, or this dialog's group if it is absent. That group gets
     * scomment 1, is written to the database and is posted as "evalua_result_event" before the
     * dialog closes. On failure the tag lists and the selection are emptied and the adapter is
     * refreshed.
     */
    @SuppressLint("CheckResult")
    private fun submitEvaluation(
        commentRequestParams: CommentRequestParams
    ) {
        disposeRequests()
        // Always true after disposeRequests, so a new submit replaces any submit still running.
        if (commentDisposable == null) {
            LoadingUtils.show("")
            commentDisposable = RetrofitHelper.create(
                EvaluationApi::class.java
            ).commentTeacher(commentRequestParams)
                .subscribeOn(Schedulers.io())
                .flatMap(ObjectResponseMapper.instance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultResponse<Any>> {
                    override fun accept(result: ResultResponse<Any>) {
                        ToastUtils.show("评价成功")
                        val rawCacheGroup =
                            IMProvider.getInstance()
                                .getGroupCache().get(group.groupId) ?: group
                        // scomment 1 is the value that onCreate and onStart treat as already
                        // evaluated.
                        rawCacheGroup.scomment = 1
                        //更新缓存中的综合评论状态
                        val daoSession =
                            GreenDaoManager.getInstance().daoSession
                        daoSession.aoGroupDao.insertOrReplace(rawCacheGroup)
                        EventBus.getInstance().post(
                            BusEvent(
                                "evalua_result_event",
                                rawCacheGroup
                            )
                        )
                        commentDisposable = null
                        dismiss()
                        LoadingUtils.dismiss()
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        commentDisposable = null
                        // Empties both tag lists and the selection, then re-renders the adapter
                        // before showing the failure toast.
                        goodPraises.clear()
                        badPraises.clear()
                        labelSelection.clear()
                        evaluationLabelAdapter.notifyDataChanged()
                        UIToast.show("评价失败！")
                        LoadingUtils.dismiss()
                    }
                })
        }
    }

    /**
     * For an evaluated group without a stored teacherEval, the result is requested on each start.
     * loadTeacherEvaluation ignores the call while the request from onCreate is still pending.
     */
    override fun onStart() {
        super.onStart()
        if (1 == group.scomment && group.teacherEval == null) {
            loadTeacherEvaluation(group.groupId)
        }
    }

    /**
     * Cancels the previous-evaluation request and resets its pending flag, so the next start can
     * fetch again.
     */
    override fun onStop() {
        super.onStop()
        teacherEvalDisposable?.dispose()
        teacherEvalDisposable = null
        teacherEvalPending = false
    }

    /**
     * Sets up one of two modes. For scomment 1, every input is locked, the satisfied toggles are
     * hidden, and the stored or fetched evaluation is shown. Otherwise tags come from the cache or
     * the server, the rating listener is installed, and the starting state follows
     * initiallySatisfied.
     */
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        if (1 == group.scomment) {
            //若已经评论完 将我们保存在数据库中与课程组有关的综合评论结果回显到界面
            submitTv.isEnabled = false
            indexEdit.editText.setEnabled(false)
            levelStarBar.setIsIndicator(true)
            anonymousCheckBox.isEnabled = false
            dissatisfiedTv.visibility = View.GONE
            satisfiedIv.visibility = View.GONE
            satisfiedTv.visibility = View.GONE
            satisfiedIconView.visibility = View.GONE
            titleTv.text = "评价完成"
            if (IntentUtils.isNotNull(group.teacherEval)) {
                fillExistingEvaluation(group.teacherEval)
            } else {
                loadTeacherEvaluation(group.groupId)
            }
        } else {
            //当前评价未完成的情况
            //读取最后一次成功加载评价标签时的时间
            val lastLoadCommentTagTime =
                StudentPrefs.getLoadCommentTagTime()
            //首先检查标签是否需要更新ture代表不需要
            if (lastLoadCommentTagTime < UserPrefs.getLoginTime() ||
                !DateUtils.isSameDay(
                    lastLoadCommentTagTime,
                    System.currentTimeMillis()
                )
            ) {
                // Reached when the tags were last loaded before the current login time or on a
                // different calendar day than now; e.g. tags loaded yesterday are fetched again.
                loadCommentTags()
            } else {
                //标签更新了 检查是否需要向服务器请求数据 首先检查本地有没有缓存
                val cacheCommentTagsResult =
                    StudentPrefs.getCommentTag(group)
                // Cached tags fill the lists; a null or empty side leaves that list empty.
                if (cacheCommentTagsResult != null) {
                    //缓存中有 直接用 否则去服务器请求
                    if (cacheCommentTagsResult.goodPraise != null && !cacheCommentTagsResult.goodPraise.isEmpty()) {
                        goodPraises.addAll(cacheCommentTagsResult.goodPraise)
                    }
                    if (cacheCommentTagsResult.badPraise != null && !cacheCommentTagsResult.badPraise.isEmpty()) {
                        badPraises.addAll(cacheCommentTagsResult.badPraise)
                    }
                    labelSelection =
                        SparseArray(
                            goodPraises.size
                        )
                    showPraiseTags(if (initiallySatisfied) goodPraises else badPraises)
                    // Set to true here whatever initiallySatisfied is; the block further down sets
                    // it to false when initiallySatisfied is false.
                    satisfied = true
                } else {
                    //服务器获取
                    loadCommentTags()
                }
            }
            //设置评分改变监听 显示不同的语句
            levelStarBar.onRatingBarChangeListener =
                RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                    star = rating.toInt()
                    // Every rating change drops the tag selection and features and disables
                    // submit, because the selected positions belong to the list shown before the
                    // change.
                    labelSelection.clear()
                    features = ""
                    submitTv.isEnabled = false
                    when (rating.toInt()) {
                        // A rating that truncates to 0, such as 0.5, is raised to 1 star, so this
                        // listener never leaves star below 1.
                        0 -> {
                            star = 1
                            levelStarBar.rating = star.toFloat()
                            dissatisfiedTv.isSelected = true
                            satisfiedTv.isSelected = false
                            impressionTv.text = "非常不满意，各方面都差劲"
                        }
                        1 -> {
                            impressionTv.text = "非常不满意，各方面都差劲"
                            dissatisfiedTv.isSelected = true
                            satisfiedTv.isSelected = false
                        }
                        2 -> {
                            impressionTv.text = "不满意，比较差劲"
                            dissatisfiedTv.isSelected = true
                            satisfiedTv.isSelected = false
                        }
                        3 -> {
                            impressionTv.text = "一般，还需进步"
                            dissatisfiedTv.isSelected = true
                            satisfiedTv.isSelected = false
                        }
                        4 -> {
                            impressionTv.text = "比较满意，稍有不足"
                            satisfiedTv.isSelected = true
                            dissatisfiedTv.isSelected = false
                        }
                        5 -> {
                            impressionTv.text = "非常满意，无可挑剔"
                            dissatisfiedTv.isSelected = false
                            satisfiedTv.isSelected = true
                        }
                    }
                    // Compares the float rating, so 3.5 shows badPraises with star 3, while 4.0
                    // shows goodPraises with star 4.
                    if (rating < 4) {
                        showPraiseTags(badPraises)
                        satisfied = false
                        evaluationLabelAdapter.notifyDataChanged()
                    } else {
                        showPraiseTags(goodPraises)
                        satisfied = true
                        evaluationLabelAdapter.notifyDataChanged()
                    }
                }
            // Dissatisfied start: star 3, rating 3 and the matching impression line. Otherwise
            // star keeps its default of 5.
            if (!initiallySatisfied) {
                star = 3
                levelStarBar.rating = 3f
                satisfied = false
                dissatisfiedTv.isSelected = true
                satisfiedTv.isSelected = false
                impressionTv.text = "一般，还需进步"
            } else {
                dissatisfiedTv.isSelected = false
                satisfiedTv.isSelected = true
                impressionTv.text = "非常满意，无可挑剔"
            }
        }
        // Runs in both modes, after init has already set the content view.
        adjustRatingBarHeight()
    }

    /**
     * 去服务器指定课程组之前的评价结果
     *
     * @param groupId 课程组id
     */
    @SuppressLint("CheckResult")
    private fun loadTeacherEvaluation(groupId: String) {
        // teacherEvalPending stays true from the first call until onStop, so repeated calls in one
        // start cycle return here. For example, onCreate starts the request and the onStart that
        // follows returns at this check.
        if (teacherEvalPending) {
            return
        }
        // Reached only when pending is false but a request is still held; it marks pending and
        // leaves that request running.
        if (teacherEvalDisposable != null) {
            teacherEvalPending = true
            return
        }
        teacherEvalPending = true
        teacherEvalDisposable = RetrofitHelper.create(
            EvaluationApi::class.java
        )
            .getTeacherEvaluateResult(groupId)
            .subscribeOn(Schedulers.io())
            .flatMap(CommentRequestMapper.instance)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ResultResponse<CommentRequestParams?>> {
                @Throws(Exception::class)
                override fun accept(result: ResultResponse<CommentRequestParams?>) {
                    if (result.result != null) {
                        // Called with the group before its teacherEval is replaced; the group is
                        // then stored with the fetched result and shown.
                        EvaluationHelper.saveTeacherEval(
                            aoGroupDao,
                            group
                        )
                        group.teacherEval = result.result
                        aoGroupDao.insertOrReplace(group)
                        fillExistingEvaluation(group.teacherEval)
                    }
                    teacherEvalDisposable = null
                }
            }, object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    // On failure nothing is shown, and pending stays set, so no retry happens
                    // until onStop.
                    teacherEvalDisposable = null
                }
            })
    }

    /**
     * Runs after every property initializer above, so initiallySatisfied is first false and is
     * then set here.
     */
    init {
        aoGroupDao =
            GreenDaoManager.getInstance().daoSession.aoGroupDao
        this.initiallySatisfied = initiallySatisfied
        val contentView =
            layoutInflater.inflate(R.layout.layout_comment_teacher_dialog, null)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and content height.
        setContentView(contentView, ViewGroup.LayoutParams(-1, -2))
        val window = window
        if (IntentUtils.isNotNull(window)) {
            // Anchors the dialog to the bottom of the screen at full window width.
            window!!.setGravity(Gravity.BOTTOM)
            val params = window.attributes
            params.width = -1
            window.attributes = params
        }
        dissatisfiedTv = contentView.findViewById(R.id.dissatisfiedTv)
        satisfiedTv = contentView.findViewById(R.id.satisfiedTv)
        satisfiedIv = contentView.findViewById(R.id.dissatisfiedIv)
        satisfiedIconView = contentView.findViewById(R.id.satisfiedIv)
        levelStarBar = contentView.findViewById(R.id.levelStarBar)
        impressionTv = contentView.findViewById(R.id.impressionTv)
        evaluateTagLayout = contentView.findViewById(R.id.evaluateTagLayout)
        indexEdit = contentView.findViewById(R.id.indexEdit)
        anonymousCheckBox = contentView.findViewById(R.id.anonymousCheckBox)
        submitTv = contentView.findViewById(R.id.submitTv)
        titleTv = contentView.findViewById(R.id.titleTv)
        closeIv = contentView.findViewById(R.id.closeIv)
        // One listener serves all six views; onClick tells them apart by identity.
        IntentUtils.setClickListeners(
            this, submitTv, satisfiedIv,
            dissatisfiedTv, satisfiedIconView, satisfiedTv,
            closeIv
        )
    }
}
