package com.zero.xbzx.activitycenter

import android.os.Looper
import com.google.gson.JsonObject
import com.zero.xbzx.api.user.model.LoginResult
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/** Test support of the stub-server tests: a logged-in session and waiting for replies. */
object StubSession {
    /** Starts the stand-in server and logs the seeded student s100001 (初二, education 2132) in. */
    fun start() {
        StubServer.start(0)
        NewStudentMainActivity.updateStar(false, null) // as at an app's start: off until a main screen's config reply
        login()
    }

    /** The login screens' password login of s100001, made by hand against the running stand-in: session token and stored user. */
    fun login() {
        val body = FormBody.Builder().add("phone", "13800000001").add("password", "abc12345").build()
        val request = Request.Builder().url(AppConfig.getBaseUrl() + "xueba/auth/login").post(body).build()
        val json = OkHttpClient().newCall(request).execute().body()!!.string()
        val result = GsonCreator.getGson().fromJson(json, JsonObject::class.java).get("result")
        val login = GsonCreator.getGson().fromJson(result, LoginResult::class.java)
        BaseLoginRedirect.keepSession(login) // its login time makes the Study tab reload the questions once
        UserPrefs.saveUserInfo(login.userInfo)
    }

    /** Runs the main looper until [check] holds (replies come back from the io threads), 10 s at most. */
    fun waitFor(check: () -> Boolean) = waitFor({ null }, check)

    /** As [waitFor], telling [what] when it times out. */
    fun waitFor(what: () -> Any?, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: " + what())
    }
}
