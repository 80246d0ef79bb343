/*
 * Saves each user info delivered by the base presenter to UserInfoStore and ignores null
 * deliveries.
 */
package com.zero.xbzx.module.userinfo

import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.login.model.UserInfo

class UserInfoSavePresenter : UserInfoPresenterBase() {
    override fun onUserInfoReceived(info: UserInfo?) {
        if (info != null) {
            UserInfoStore.saveUserInfo(info)
        }
    }
}
