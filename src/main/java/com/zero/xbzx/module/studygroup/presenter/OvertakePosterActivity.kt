/*
 * Shows a full-screen promotional poster chosen by an intent "type" extra and drives one action
 * button whose meaning depends on that type. onCreate picks the poster source and button style,
 * downloads the image with Glide, and wires the button: type 1 opens or joins a study group, type
 * 2 routes to sign-up carrying any fetched code info, type 3 opens one of two calligraphy screens.
 * Group lookup, group join and code-info fetches run as RxJava chains on the io scheduler and
 * deliver on the main thread. Each keeps its Disposable in a field that also blocks a second
 * request and is disposed in onDestroy.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.activity.activityapi.StudentActivityApi
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.activity.mode.StudyGroupMore
import com.zero.xbzx.api.tw.TwCodeInfo
import com.zero.xbzx.common.db.GreenDaoManager
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultResponse
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.statistics.EventTracker2
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.DensityUtils
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.ImmersiveUtils
import com.zero.xbzx.download.ServiceConfigProvider
import com.zero.xbzx.download.StatusBarHelper
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.greendao.gen.StudyGroupDao
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import com.zero.xbzx.module.studygroup.presenter2.CalligraphyPresenter
import com.zero.xbzx.module.studygroup.view.OvertakePosterView
import com.zero.xbzx.module.tw.presenter.SignUpActivity
import com.zero.xbzx.module.twcode.TwApi
import com.zero.xbzx.ui.TitleBarLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Screen driven by the CalligraphyPresenter binder and the OvertakePosterView delegate; the
 * presenter is used only for type 3 entry info and for the download-finished bookkeeping.
 */
class OvertakePosterActivity : AppBaseActivity<OvertakePosterView, CalligraphyPresenter>() {
    /**
     * Non-null while a join request runs; cleared in both of that request's callbacks so a later
     * click can retry.
     */
    private var joinSubscription: Disposable? = null
    /**
     * Non-null while a group lookup runs; reset by doFinally, so it clears on success, error or
     * disposal.
     */
    private var groupMoreSubscription: Disposable? = null
    /**
     * Non-null while the code-info request runs; cleared by hand in both callbacks, as that chain
     * has no doFinally.
     */
    private var twCodeSubscription: Disposable? = null
    /**
     * Last code info returned for type 2; stays null until the request succeeds and may be set to
     * null by a success with no result, which makes the button open sign-up without extras.
     */
    private var twCodeInfo: TwCodeInfo? = null
    /**
     * Default poster for type 1 and for any type value not handled below.
     */
    private val overtakeBgUrl = "http://im.poster.example/official/overtask_poster_bg.png"

    /**
     * A var because onCreate replaces it with the server config's contentUrl when one is present.
     */
    private var contentUrl = "http://im.poster.example/official/tw_content_android.png"

    /**
     * Fallback poster for type 3 when the intent carries no "url_key".
     */
    private val taianShufaUrl = "http://im.poster.example/official/taianshufa.png"

    /**
     * Poster mode read from the intent in onCreate; 1, 2 and 3 are handled, and any other value
     * shows the default poster with an unstyled button that does nothing on click.
     */
    private var type = 1

    /**
     * Public accessor for the mode chosen in onCreate.
     */
    fun getType() = type

    override fun getDataBinder(): CalligraphyPresenter {
        return CalligraphyPresenter()
    }

    override fun getViewDelegateClass(): Class<OvertakePosterView> {
        return OvertakePosterView::class.java
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersiveUtils.setImmersive(this)
        StatusBarHelper.setStatusBarMode(this, true)
        val config = ServiceConfigProvider.getTwConfig()
        if (IntentUtils.isNotNull(config)) {
            // A config whose contentUrl is null keeps the default, so url is never null for type
            // 2.
            contentUrl = config!!.contentUrl ?: contentUrl
        }

        type = intent.getIntExtra("type", 1)
        var url = overtakeBgUrl
        // Each branch sets the poster URL and the button tint; types 2 and 3 also start data
        // requests here, before the poster download begins.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_submit).text = "立即报名"
                findViewById<TextView>(R.id.tv_submit)
                        .backgroundTintList = ColorStateList.valueOf(Color.parseColor("#f7e290"))
                findViewById<TextView>(R.id.tv_submit)
                        .setTextColor(Color.parseColor("#f44b02"))
            }
            2 -> {
                url = contentUrl
                // The button for this mode is made visible only when this request succeeds, with
                // its label chosen from the result.
                loadTwCodeInfo()
                findViewById<TextView>(R.id.tv_submit)
                        .backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFDCAD"))
                findViewById<TextView>(R.id.tv_submit)
                        .setTextColor(Color.parseColor("#82560C"))
            }
            3 -> {
                url = intent.getStringExtra("url_key") ?: taianShufaUrl
                findViewById<TextView>(R.id.tv_submit)
                        .backgroundTintList = ColorStateList.valueOf(Color.parseColor("#333333"))
                findViewById<TextView>(R.id.tv_submit)
                        .setTextColor(Color.WHITE)
                // Type 3 calls setTargetCount(2) and then loadEntryInfo on the binder; the
                // download callbacks below report through incrementFinished and hideLoadingIfDone
                // on that same binder.
                mBinder.setTargetCount(2)
                mBinder.loadEntryInfo()
            }
        }

        // May be null when the extra is absent; it is passed unchanged to the local query and both
        // network calls.
        val groupId = intent.getStringExtra("groupId")
        LoadingUtils.show()
        findViewById<SubsamplingScaleImageView>(R.id.subIv).setMinimumScaleType(3)
        findViewById<SubsamplingScaleImageView>(R.id.subIv).setZoomEnabled(false)

        // Download to a File rather than a bitmap, so the height can be measured before choosing
        // which view shows the poster.
        Glide.with(this)
                .download(url)
                .into(object : SimpleTarget<File>() {
                    // Failure still calls incrementFinished and hideLoadingIfDone, so the binder
                    // is told about the download whether it succeeds or not.
                    override fun onLoadFailed(drawable: Drawable?) {
                        ToastUtils.show("加载失败")
                        mBinder.incrementFinished()
                        mBinder.hideLoadingIfDone()
                    }

                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        // For type 1 the button appears only once the poster is ready; types 2 and
                        // 3 do not change visibility here.
                        if (type == 1) {
                            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                        }
                        val option = BitmapFactory.Options()
                        // Bounds-only decode fills outHeight without allocating pixels, so tall
                        // posters are never fully decoded in this method.
                        option.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(resource.absolutePath, option)
                        // Posters at least as tall as the screen go into the scrollable subsampling view
                        if (option.outHeight >= DensityUtils.getScreenHeight()) {
                            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_bg).visibility = View.GONE
                            findViewById<SubsamplingScaleImageView>(R.id.subIv)
                                    .setImage(ImageSource.uri(Uri.fromFile(resource)))
                        } else {
                            findViewById<ImageView>(R.id.iv_bg).visibility = View.VISIBLE
                            findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
                            findViewById<ImageView>(R.id.iv_bg).background = BitmapDrawable(BitmapFactory.decodeFile(resource.absolutePath))
                        }

                        mBinder.incrementFinished()
                        mBinder.hideLoadingIfDone()
                    }
                })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Rapid repeated taps are dropped before any navigation or request can start twice.
            if (ClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            when (type) {
                1 -> {
                    EventTracker2.track(67)
                    // Local database check first: a stored group with this StudyId opens its chat
                    // directly without a network call.
                    val studyGroups = GreenDaoManager.getInstance().daoSession.studyGroupDao.queryBuilder()
                            .where(StudyGroupDao.Properties.StudyId.eq(groupId))
                            .build()
                            .list()
                    if (!studyGroups.isNullOrEmpty()) {
                        startActivity(Intent(applicationContext, StudentGroupChatActivity::class.java).apply {
                            // Only the first match is used; is_join_group is false because the
                            // user is already a member.
                            IntentUtils.putExtras(this, StudentGroupChatActivity.EXTRA_STUDY_GROUP to studyGroups[0],
                                    "is_join_group" to false)
                        })
                        finish()
                    } else {
                        // No local record, so the server decides whether the user has joined.
                        requestGroupMore(groupId)
                    }
                }
                2 -> {
                    // Both branches open SignUpActivity and finish; only the presence of the
                    // "info" extra differs.
                    if (IntentUtils.isNull(twCodeInfo)) {
                        startActivity(Intent(applicationContext, SignUpActivity::class.java))
                        finish()
                    } else {
                        startActivity(Intent(applicationContext, SignUpActivity::class.java).apply {
                            IntentUtils.putExtras(this, "info" to twCodeInfo)
                        })
                        finish()
                    }
                }
                3 -> {
                    // Type 3 does not finish, so the poster remains when the user returns; the
                    // choice depends on the info held by the view delegate.
                    if (IntentUtils.isNull(mViewDelegate.info)) {
                        startActivity(Intent(applicationContext, CalligraphyActivity::class.java))
                    } else {
                        startActivity(Intent(applicationContext, CalligraphyResultActivity::class.java)
                                .apply {
                                    IntentUtils.putExtras(this, "info" to mViewDelegate.info)
                                })
                    }
                }
            }

        }
        findViewById<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
    }

    /**
     * Pending group lookup, join and code-info requests are disposed here, so their callbacks do not run against
     * a destroyed activity.
     */
    override fun onDestroy() {
        // Disposed before super.onDestroy so pending callbacks do not start activities or touch
        // views after teardown.
        groupMoreSubscription?.dispose()
        joinSubscription?.dispose()
        twCodeSubscription?.dispose()
        super.onDestroy()
    }

    private fun requestGroupMore(groupId: String?) {
        // A request in flight in groupMoreSubscription blocks starting another; it is cleared when it ends.
        if (groupMoreSubscription == null) {
            // Dismissed in the success consumer, in GroupInfoErrorHandler, or by joinGroup when
            // the user is not yet a member.
            LoadingUtils.show()
            groupMoreSubscription = RetrofitHelper.create(StudentActivityApi::class.java)
                    .myGroupMoreById(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(OvertakePosterActivity.GroupMoreResultProcessor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { groupMoreSubscription = null }
                    .subscribe({ groupMoreResultRespone ->
                        if (groupMoreResultRespone != null) {
                            val result = groupMoreResultRespone.result
                            if (result != null) {
                                if (!result.isJoin) {
                                    joinGroup(groupId)
                                    // the join request hides the loading dialog itself
                                    return@subscribe
                                } else {
                                    // Already a member: open the chat with the server's group and
                                    // close the poster.
                                    startActivity(Intent(applicationContext, StudentGroupChatActivity::class.java).apply {
                                        IntentUtils.putExtras(this,
                                                StudentGroupChatActivity.EXTRA_STUDY_GROUP to result.studyGroup,
                                                "is_join_group" to false)
                                    })
                                    finish()
                                }
                            }
                        }
                        LoadingUtils.dismiss()
                    }, OvertakePosterActivity.GroupInfoErrorHandler)
        }
    }

    private fun loadTwCodeInfo() {
        // Same in-flight guard as the other requests, here checked with IntentUtils.isNull.
        if (IntentUtils.isNull(twCodeSubscription)) {
            twCodeSubscription = RetrofitHelper.create(TwApi::class.java)
                    .getCodeInfo()
                    .subscribeOn(Schedulers.io())
                    .flatMap(OvertakePosterActivity.TwCodeResultProcessor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Stored before the label is chosen so the click handler sees the same
                        // value the label reflects.
                        twCodeInfo = it.result
                        if (IntentUtils.isNull(it.result)) {
                            findViewById<TextView>(R.id.tv_submit).text = "立即报名"
                        } else {
                            findViewById<TextView>(R.id.tv_submit).text = "查看我的票券"
                        }
                        findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                        twCodeSubscription = null
                    }, {
                        twCodeSubscription = null
                        // Errors go to ErrorHandler with MessageErrorHandler as the callback; the
                        // button label and visibility are left as they were.
                        ErrorHandler.handle(it, OvertakePosterActivity.MessageErrorHandler)
                    })
        }
    }

    private fun joinGroup(groupId: String?) {
        if (joinSubscription == null) {
            joinSubscription = RetrofitHelper.create(StudentActivityApi::class.java)
                    .studentJoinGroupNew(groupId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(OvertakePosterActivity.StudyGroupResultProcessor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ groupMoreResultRespone ->
                        joinSubscription = null
                        // The result is checked both with a plain null test and with
                        // IntentUtils.isNull; only when both pass is the join treated as
                        // successful.
                        if (groupMoreResultRespone.result != null
                                && !IntentUtils.isNull(
                                        groupMoreResultRespone.result)) {
                            // Posts "inform_group_update" on the app EventBus so subscribers can
                            // refresh group data before the chat opens.
                            EventBus.getInstance().post(BusEvent("inform_group_update"))
                            startActivity(Intent(applicationContext, StudentGroupChatActivity::class.java).apply {
                                IntentUtils.putExtras(this, StudentGroupChatActivity.EXTRA_STUDY_GROUP to groupMoreResultRespone.result,
                                        "is_join_group" to true)
                            })
                            finish()
                        } else {
                            ToastUtils.show("参加失败")
                        }
                        // Runs on both outcomes of a delivered response, closing the loading
                        // dialog opened in requestGroupMore.
                        LoadingUtils.dismiss()
                    }, {
                        joinSubscription = null
                        // A throwable with a null or empty message shows the generic failure text
                        // instead.
                        if (!it.message.isNullOrEmpty()) {
                            ToastUtils.show(it.message)
                        } else {
                            ToastUtils.show("参加失败")
                        }
                        LoadingUtils.dismiss()
                    })
        }
    }

    /**
     * Stateless singleton adapting ResultUtils.processorResult to RxJava's Function so flatMap can
     * use it without allocating per request; the next two objects do the same for their own
     * response types.
     */
    private object StudyGroupResultProcessor :
            Function<ResultResponse<StudyGroup>, Observable<ResultResponse<StudyGroup>>> {
        override fun apply(respone: ResultResponse<StudyGroup>):
                Observable<ResultResponse<StudyGroup>> {
            return ResultUtils.processorResult(respone)
        }
    }

    private object GroupMoreResultProcessor :
            Function<ResultResponse<StudyGroupMore>, Observable<ResultResponse<StudyGroupMore>>> {
        override fun apply(respone: ResultResponse<StudyGroupMore>):
                Observable<ResultResponse<StudyGroupMore>> {
            return ResultUtils.processorResult(respone)
        }
    }

    private object TwCodeResultProcessor :
            Function<ResultResponse<TwCodeInfo>, Observable<ResultResponse<TwCodeInfo>>> {
        override fun apply(respone: ResultResponse<TwCodeInfo>):
                Observable<ResultResponse<TwCodeInfo>> {
            return ResultUtils.processorResult(respone)
        }
    }


    /**
     * Used only by requestGroupMore; it dismisses the loading dialog that request showed, then
     * shows the error message or a fixed fallback when the message is null or empty.
     */
    private object GroupInfoErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            LoadingUtils.dismiss()
            if (!TextUtils.isEmpty(t.message)) {
                ToastUtils.show(t.message)
            } else {
                ToastUtils.show("获取小组信息失败")
            }
        }
    }


    /**
     * Used by loadTwCodeInfo; isNotBlank means a whitespace-only message also gets the fallback
     * text.
     */
    private object MessageErrorHandler : ErrorCallback {
        override fun onError(message: String, code: ResultCode) {
            if (message.isNotBlank()) {
                ToastUtils.show(message)
            } else {
                ToastUtils.show("获取数据失败")
            }
        }

    }

}
