package com.zero.xbzx.api.user.model

import com.zero.xbzx.module.login.model.UserInfo

/** A signed-in session: the tokens for the Authorization header and the user's profile. */
class LoginResult {
    var accessToken: String? = null
    var tokenType: String? = null
    var refreshToken: String? = null
    /** Seconds the access token lives. */
    var expiresIn: Long = 0
    var userInfo: UserInfo? = null
}
