package com.zero.xbzx.activitycenter

import android.os.Looper
import com.google.gson.JsonObject
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/** Test support of the centre/chat/calligraphy tests: a stub server session and waiting for replies. */
object StubSession {
    /** Starts the stand-in server and logs a seeded student in (the login screens' call, made by hand). */
    fun start(phone: String = "13800000001", password: String = "abc12345") {
        StubServer.start(0)
        val body = FormBody.Builder().add("phone", phone).add("password", password).build()
        val request = Request.Builder().url(AppConfig.getBaseUrl() + "xueba/auth/login").post(body).build()
        val json = OkHttpClient().newCall(request).execute().body()!!.string()
        val login = GsonCreator.getGson().fromJson(json, JsonObject::class.java).getAsJsonObject("result")
        UserPrefs.setAuthToken(login.get("tokenType").asString, login.get("accessToken").asString)
        UserPrefs.setLogin(true)
        val user = login.getAsJsonObject("userInfo")
        UserPrefs.setUsername(user.get("username").asString)
        UserPrefs.setEducation(user.get("education").asString)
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
