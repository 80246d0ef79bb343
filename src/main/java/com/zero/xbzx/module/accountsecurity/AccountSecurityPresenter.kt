/*
 * Fills the account-security screen from stored user data. The phone row shows a masked number or
 * "未绑定", the password row shows set or change depending on whether the stored user info holds a
 * password, and the recommend switch follows a stored flag. Each call reads the prefs again.
 */
package com.zero.xbzx.module.accountsecurity

import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.utils.PhoneMasker
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.usercenter.presenter.AccountSecurityActivity
import kotlinx.android.synthetic.main.activity_account_security.*

class AccountSecurityPresenter : BasePresenter2<AccountSecurityActivity>() {
    override fun getLayoutId() = R.layout.activity_account_security

    fun refreshSecurityInfo() {
        val phoneTV = activity?.tv_phone_number
        if (UserPrefs.getPhone().isNullOrEmpty()) {
            phoneTV?.text = "未绑定"
        } else {
            phoneTV?.text = PhoneMasker.mask(UserPrefs.getPhone())
        }
        // The tv_phone label changes only when a phone is bound; otherwise it keeps its layout
        // text.
        if (!UserPrefs.getPhone().isNullOrEmpty()) {
            val phone = activity?.tv_phone
            phone?.text = "更换绑定手机号"
        }
        val userInfo = UserPrefs.getUserInfo()
        val passwordTV = activity?.tv_password
        if (userInfo == null || userInfo.password.isNullOrEmpty()) {
            passwordTV?.text = "设置登录密码"
        } else {
            passwordTV?.text = "修改登录密码"
        }
    }

    fun refreshRecommendSwitch() {
        val iv =  activity?.recommend_choice_iv
        // A missing key counts as true, so the switch starts selected.
        iv?.isSelected = CommonConfigStore.getBoolean("is_show_recommend", true)
    }
}
