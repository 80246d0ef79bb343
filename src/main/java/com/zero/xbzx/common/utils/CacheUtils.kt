package com.zero.xbzx.common.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zero.xbzx.App

/** Lists kept across launches as JSON in the "cache_utils" preferences, one key each. */
object CacheUtils {
    private const val PREFS = "cache_utils"
    private val gson = Gson()

    private fun prefs() = App.instance().context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun <T> putList(key: String, list: List<T>?) {
        prefs().edit().putString(key, gson.toJson(list ?: emptyList<T>())).apply()
    }

    /** The list stored under [key] with items of [clazz], or null when nothing (readable) is stored. */
    @JvmStatic
    fun <T> getList(key: String, clazz: Class<T>): MutableList<T>? {
        val json = prefs().getString(key, null) ?: return null
        return try {
            gson.fromJson<MutableList<T>>(json, TypeToken.getParameterized(MutableList::class.java, clazz).type)
        } catch (e: RuntimeException) {
            null
        }
    }
}
