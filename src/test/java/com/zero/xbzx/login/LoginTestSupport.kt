package com.zero.xbzx.login

import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect
import com.zero.xbzx.stub.server.ServerState
import com.zero.xbzx.stub.server.StubServer

/** The login tests' helpers: a signed-in session, waiting for replies. */
object LoginTestSupport {
    const val PHONE = "13800000001"
    const val PASSWORD = "abc12345"

    fun state(): ServerState = StubServer.current().state()

    /** Signs the seeded student in as the password screen does (session + stored user). */
    fun signIn() {
        val login = RetrofitHelper.create(AccountApi::class.java).login(PHONE, PASSWORD).blockingFirst().result!!
        BaseLoginRedirect.keepSession(login)
        UserInfoStore.saveUserInfo(login.userInfo!!)
    }

    /** Runs the main looper until [check] holds; see [StubSession.waitFor]. */
    fun waitFor(check: () -> Boolean) = StubSession.waitFor(check)
}
