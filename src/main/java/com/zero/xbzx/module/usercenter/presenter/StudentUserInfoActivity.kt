/*
 * Reuses UserInfoActivity unchanged except that its data binder is a UserInfoSavePresenter.
 */
package com.zero.xbzx.module.usercenter.presenter

import com.zero.xbzx.module.userinfo.UserInfoPresenterBase
import com.zero.xbzx.module.userinfo.UserInfoSavePresenter

class StudentUserInfoActivity : UserInfoActivity() {
    override fun getDataBinder(): UserInfoPresenterBase {
        return UserInfoSavePresenter()
    }
}
