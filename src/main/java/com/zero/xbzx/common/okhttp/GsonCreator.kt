package com.zero.xbzx.common.okhttp

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The one Gson the app uses: for Retrofit bodies and for the JSON kept in preferences. */
object GsonCreator {
    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .create()

    @JvmStatic
    fun getGson(): Gson = gson
}
