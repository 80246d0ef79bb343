package com.zero.xbzx.module.usercenter.presenter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.module.home.presenter.HomeWorkListActivity
import com.zero.xbzx.module.home.presenter.MyCourseActivity
import com.zero.xbzx.module.login.model.CommonPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.presenter.GiftCardListActivity
import com.zero.xbzx.module.realname.RealNameDialogHelper

/**
 * The "我的" tab: the signed-in user (avatar, nickname, grade) or "登录/注册", and the entries
 * 个人资料, 账号与安全, 实名认证 and 设置. The first time it is shown to a signed-in user a tip
 * covers it; while the tip shows the main screen's tabs are locked ([isTabLocked]).
 */
class StudentUserCenterFragment : Fragment() {
    private var root: View? = null
    private var showSpot = false
    private val realNameHelper = RealNameDialogHelper()

    /** The first-visit tip is on screen. */
    val isTabLocked: Boolean
        get() = root?.findViewById<View>(R.id.myGuideTv)?.visibility == View.VISIBLE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_student_user_center, container, false)
        root = view
        view.findViewById<View>(R.id.myHeaderLayout).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(StudentUserInfoActivity::class.java)
        }
        view.findViewById<View>(R.id.myUserInfoTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(StudentUserInfoActivity::class.java)
        }
        view.findViewById<View>(R.id.myAccountSecurityTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(AccountSecurityActivity::class.java)
        }
        view.findViewById<View>(R.id.myRealNameTv).setOnClickListener {
            if (ClickUtils.isFastClick() || !UserPrefs.ensureLogin()) return@setOnClickListener
            // Verified before: the result page; otherwise the form.
            if (CommonConfigStore.getString("user_real_info", "").isEmpty()) {
                realNameHelper.showRealNameDialog(requireContext())
            } else {
                open(CertificatingResultActivity::class.java)
            }
        }
        view.findViewById<View>(R.id.myGiftCardTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(GiftCardListActivity::class.java)
        }
        view.findViewById<View>(R.id.myCourseTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(MyCourseActivity::class.java)
        }
        view.findViewById<View>(R.id.myHomeWorkTv).setOnClickListener {
            if (UserPrefs.ensureLogin()) open(HomeWorkListActivity::class.java)
        }
        view.findViewById<View>(R.id.mySettingTv).setOnClickListener { open(SettingActivity::class.java) }
        view.findViewById<View>(R.id.myGuideTv).setOnClickListener { closeGuide() }
        return view
    }

    override fun onResume() {
        super.onResume()
        showUser()
    }

    /** The pager resumes this page off screen too: the tip shows only while it is the current page. */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        showUser()
    }

    override fun onDestroyView() {
        root = null
        super.onDestroyView()
    }

    private fun open(activity: Class<*>) {
        startActivity(Intent(requireContext(), activity))
    }

    private fun showUser() {
        val view = root ?: return
        val nameTv = view.findViewById<TextView>(R.id.myNameTv)
        val gradeTv = view.findViewById<TextView>(R.id.myGradeTv)
        val avatarIv = view.findViewById<ImageView>(R.id.myAvatarIv)
        if (UserPrefs.isLogin()) {
            nameTv.text = UserPrefs.getNickname().ifEmpty { UserPrefs.getUsername() }
            gradeTv.text = Grade.getGradeName(UserPrefs.getEducation()) ?: ""
            val avatar = UserPrefs.getAvatar()
            if (avatar.isNotEmpty()) ImageLoader.load(avatar, avatarIv, R.mipmap.default_head)
            else avatarIv.setImageResource(R.mipmap.default_head)
        } else {
            nameTv.text = "登录/注册"
            gradeTv.text = "登录后可提问、加入学习小组"
            avatarIv.setImageResource(R.mipmap.default_head)
        }
        view.findViewById<View>(R.id.myGuideTv).visibility =
            if (userVisibleHint && UserPrefs.isLogin() && CommonPrefs.isMyGuide()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.myMessageSpot).visibility = if (showSpot) View.VISIBLE else View.GONE
    }

    private fun closeGuide() {
        CommonPrefs.setMyGuide(false)
        root?.findViewById<View>(R.id.myGuideTv)?.visibility = View.GONE
    }

    /** The user went to another tab: the tip counts as seen. */
    fun onTabLeave() {
        if (isTabLocked) closeGuide()
    }

    /** The unread-notice dot on the header. */
    fun updateMessageSpot(showSpot: Boolean) {
        this.showSpot = showSpot
        root?.findViewById<View>(R.id.myMessageSpot)?.visibility = if (showSpot) View.VISIBLE else View.GONE
    }
}
