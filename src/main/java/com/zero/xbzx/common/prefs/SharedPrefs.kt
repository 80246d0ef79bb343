/*
 * Wraps one private, named preferences file of the app. Each write uses apply(), so the in-memory
 * value changes at once and the disk write happens in the background; reads in this process see
 * the new value right away. Wrappers are kept by name in a synchronized map, so repeated
 * getInstance calls with one name share a single wrapper.
 */
package com.zero.xbzx.common.prefs

import android.content.Context
import android.content.SharedPreferences
import com.zero.xbzx.App

/** One named SharedPreferences file of the app; [getInstance] keeps one wrapper a name. */
class SharedPrefs private constructor(private val name: String) {
    /**
     * The file is asked for again on every use, and the platform answers from its own per-name
     * cache, so no Context or SharedPreferences is held here.
     */
    private val prefs: SharedPreferences
        get() = App.instance().context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun remove(key: String) = prefs.edit().remove(key).apply()

    fun clear() = prefs.edit().clear().apply()

    /** Reads the file again if another process changed it since it was loaded. */
    @Suppress("DEPRECATION")
    fun reload() {
        // The returned object is dropped; the call is made only for the reload that this mode
        // triggers.
        App.instance().context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS)
    }

    companion object {
        private val instances = HashMap<String, SharedPrefs>()

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SharedPrefs = instances.getOrPut(name) { SharedPrefs(name) }

        /** [reload] for every file opened so far. */
        @JvmStatic
        @Synchronized
        fun reloadAll() = instances.values.forEach { it.reload() }
    }
}
