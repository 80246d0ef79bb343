package com.zero.xbzx.home

import android.os.Looper
import com.google.gson.JsonObject
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.stub.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in and logs the seeded student s100001 (初二, education 2132) in, as the login screen would. */
fun startServerAndLogin() {
    StubServer.start(0)
    val body = FormBody.Builder().add("phone", "13800000001").add("password", "abc12345").build()
    val request = Request.Builder().url(AppConfig.getBaseUrl() + "xueba/auth/login").post(body).build()
    val json = OkHttpClient().newCall(request).execute().body()!!.string()
    val login = GsonCreator.getGson().fromJson(json, JsonObject::class.java).getAsJsonObject("result")
    UserPrefs.setAuthToken(login.get("tokenType").asString, login.get("accessToken").asString)
    UserPrefs.saveUserInfo(GsonCreator.getGson().fromJson(login.get("userInfo"), UserInfo::class.java))
    UserPrefs.setLogin(true)
}

/** Runs the main looper until [check] holds (server replies arrive on io threads), at most 5 s. */
fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
