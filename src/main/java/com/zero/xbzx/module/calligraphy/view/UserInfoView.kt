/*
 * Drives the calligraphy user-info screen for CalligraphyUserInfoActivity. It fills the avatar
 * view and, once an entry exists, passes its CalligraphyInfo on to the next screen. Leaving also
 * closes the poster, calligraphy and user-info activities through ActivityStack, so those screens
 * are gone once the next one opens.
 */
package com.zero.xbzx.module.calligraphy.view

import android.content.Intent
import android.widget.ImageView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyUserInfoActivity
import com.zero.xbzx.module.calligraphy.presenter.WorksActivity
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity

class UserInfoView : BasePresenter2<CalligraphyUserInfoActivity>() {

    /**
     * 加载用户头像
     */
    fun loadAvatar() {
        // Skips loading when the host activity is invalid, since findViewById below needs a live
        // view hierarchy.
        if (IntentUtils.isActivityInvalid(activity)) return

        val headIv = activity.findViewById<ImageView>(R.id.headIv)
        // The stored avatar goes into headIv, with the default student head drawable as the
        // placeholder.
        ImageLoader.load(UserPrefs.getAvatar(),headIv,R.drawable.image_default_student_head)
    }

    /**
     * 去显示结果页面
     */
    fun goToResult(calligraphyInfo: CalligraphyInfo){
        activity?.let {
            // An entry without its work yet goes on to the works upload, which ends on the result page.
            val intent = Intent(it.applicationContext,if (calligraphyInfo.arts.isNullOrEmpty()) WorksActivity::class.java else CalligraphyResultActivity::class.java)
            IntentUtils.putExtras(intent,"info" to calligraphyInfo)
            it.startActivity(intent)
        }

        // The next screen is started before this one finishes. If activity is null, nothing is
        // started, but the stack calls below still run.
        activity?.finish()

        ActivityStack.getInstance().finishActivity(OvertakePosterActivity::class.java)
        ActivityStack.getInstance().finishActivity(CalligraphyActivity::class.java)
        ActivityStack.getInstance().finishActivity(CalligraphyUserInfoActivity::class.java)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calligraphy_userinfo
    }
}
