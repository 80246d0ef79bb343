// Stand-in for JPush cn.jpush.android.api.JPushInterface: the device's push registration id, made once and kept in SharedPreferences.
package cn.jpush.android.api

import android.content.Context
import java.security.SecureRandom

object JPushInterface {
    private const val PREFS = "jpush_stand_in"
    private const val KEY_REGISTRATION_ID = "registration_id"

    /** The same 19-character hex id on every call for this install; it is made on the first call. */
    @JvmStatic
    @Synchronized
    fun getRegistrationID(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_REGISTRATION_ID, null)?.let { return it }
        val bytes = ByteArray(10)
        SecureRandom().nextBytes(bytes)
        val id = bytes.joinToString("") { "%02x".format(it) }.substring(0, 19)
        prefs.edit().putString(KEY_REGISTRATION_ID, id).apply()
        return id
    }
}
