package com.zero.xbzx.common.okhttp

import com.zero.xbzx.activitycenter.StubSession
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.api.user.UserInfoApi
import com.zero.xbzx.common.mvp.databind.ErrorCallback
import com.zero.xbzx.common.okhttp.result.ResultCode
import com.zero.xbzx.common.okhttp.result.ResultUtils
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.stub.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The project's user API interfaces, made by RetrofitHelper, against the stand-in server: a guest is
 * refused, and after a login the session token from UserPrefs is sent, so the push id posted with
 * UserAuthApi comes back from UserInfoApi.
 */
@RunWith(RobolectricTestRunner::class)
class RetrofitHelperStubServerTest {
    @Before
    fun startServer() {
        StubServer.start(0)
    }

    @After
    fun stopServer() {
        StubServer.stop()
    }

    @Test
    fun pushIdPostedByTheUserIsReadBack() {
        var error: Pair<String, ResultCode>? = null
        try {
            RetrofitHelper.create(UserInfoApi::class.java).jpushId()
                .flatMap { ResultUtils.processorResult(it) }
                .blockingFirst()
        } catch (e: RuntimeException) {
            ErrorHandler.handle(e, object : ErrorCallback {
                override fun onError(message: String, code: ResultCode) {
                    error = message to code
                }
            })
        }
        assertEquals("请先登录" to ResultCode.Unauthorized, error)

        // password login of a seeded user, made by hand
        StubSession.login()

        val posted = RetrofitHelper.create(UserAuthApi::class.java)
            .putPushInfo("reg-1001", "", 1, "Robolectric", "1.0.0")
            .blockingFirst()
        assertEquals(ResultCode.Success, posted.code)

        val pushId = RetrofitHelper.create(UserInfoApi::class.java).jpushId().blockingFirst()
        assertEquals(ResultCode.Success, pushId.code)
        assertEquals("reg-1001", pushId.result)
    }
}
