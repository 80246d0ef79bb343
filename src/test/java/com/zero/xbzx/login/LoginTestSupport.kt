package com.zero.xbzx.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.module.launch.redirect.BaseLoginRedirect
import com.zero.xbzx.stub.server.ServerState
import com.zero.xbzx.stub.server.StubServer
import org.robolectric.Shadows.shadowOf

/** The login tests' helpers: a signed-in session, waiting for replies, finding views by text. */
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

    /** Runs the main looper until [check] holds, 5 s at most. */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The visible TextView under [root] whose text is [text]. */
    fun findText(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text && root.isShown) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
