package com.zero.xbzx.module.usercenter.presenter

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.PhoneMasker
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.userinfo.UserInfoPresenterBase
import com.zero.xbzx.ui.TitleBarLayout

/**
 * Edits the profile: nickname, gender and grade (the phone is shown). It shows the stored profile,
 * then the server's; "保存" sends the fields that changed.
 */
abstract class UserInfoActivity : AppBaseActivity<UserInfoView, UserInfoPresenterBase>() {

    abstract override fun getDataBinder(): UserInfoPresenterBase

    override fun getViewDelegateClass(): Class<UserInfoView> = UserInfoView::class.java

    override fun bindEventListener() {
        val view = mViewDelegate
        view.get<TitleBarLayout>(R.id.titleView).leftIconView.setOnClickListener { finish() }
        view.get<TextView>(R.id.userGenderTv).setOnClickListener {
            GenderPickerDialog(this, object : GenderPickerDialog.GenderSelectListener {
                override fun onSelect(gender: Int) {
                    view.gender = gender
                    view.showGender()
                }
            }, view.gender).show()
        }
        view.get<TextView>(R.id.userGradeTv).setOnClickListener {
            val user = UserInfo().apply { education = view.education }
            EducationDialog(this, user, object : EducationDialog.GradeSelectListener {
                override fun onGradeSelected(education: String?, gradeName: String?) {
                    view.education = education
                    view.get<TextView>(R.id.userGradeTv).text = gradeName
                }
            }, 1).show()
        }
        view.get<TextView>(R.id.userSaveTv).setOnClickListener { save() }
        view.showUserInfo(UserPrefs.getUserInfo())
        mBinder.loadUserInfo()
    }

    private fun save() {
        val nickname = mViewDelegate.get<EditText>(R.id.userNicknameEdit).text.toString().trim()
        if (nickname.isEmpty()) {
            mViewDelegate.showToast("请输入昵称")
            return
        }
        val fields = HashMap<String, String>()
        fields["nickname"] = nickname
        val gender = mViewDelegate.gender
        if (gender == 1 || gender == 2) fields["gender"] = gender.toString()
        mViewDelegate.education?.let { if (it.isNotEmpty()) fields["education"] = it }
        mBinder.saveUserInfo(fields)
    }
}

/** The profile screen's views (activity_user_info). */
class UserInfoView : BasePresenter2<UserInfoActivity>() {
    var gender = -1
    var education: String? = null

    override fun getLayoutId() = R.layout.activity_user_info

    fun showUserInfo(info: UserInfo?) {
        if (info == null) return
        get<EditText>(R.id.userNicknameEdit).setText(info.nickname ?: "")
        get<TextView>(R.id.userPhoneTv).text = if (info.phone.isNullOrEmpty()) "未绑定" else PhoneMasker.mask(info.phone)
        gender = info.gender
        showGender()
        education = info.education
        get<TextView>(R.id.userGradeTv).text = Grade.getGradeName(info.education ?: "") ?: "请选择"
        if (!info.avatar.isNullOrEmpty()) ImageLoader.load(info.avatar, get<ImageView>(R.id.userAvatarIv))
    }

    fun showGender() {
        get<TextView>(R.id.userGenderTv).text = GenderPickerDialog.genderName(gender)
    }
}
