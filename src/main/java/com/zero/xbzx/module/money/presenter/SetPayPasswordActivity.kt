/*
 * Shows a PasswordDialog when the screen starts, and on confirm sends the encoded password through
 * UserAuthApi.settingPayPassword. Success toasts, dismisses the dialog and finishes the screen. A
 * refused result or a network error only toasts, so the dialog stays open for another try. The
 * request in flight is kept so onDestroy can dispose it.
 */
package com.zero.xbzx.module.money.presenter

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zero.xbzx.api.user.UserAuthApi
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.PasswordEncoder
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.PasswordDialog
import com.zero.xbzx.ext.schedulerTransform
import io.reactivex.disposables.Disposable

/** Sets a new pay password (忘记密码): typed twice, then sent encoded; the screen closes when the server takes it. */
class SetPayPasswordActivity : AppCompatActivity() {
    /**
     * Holds the latest save call; each confirm replaces the reference, so onDestroy disposes only
     * the most recent one.
     */
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "设置支付密码"
        val dialog = PasswordDialog()
        dialog.setListener(object : PasswordDialog.PasswordDialogListener {
            override fun onConfirm(password: String, dialog: Dialog) = save(password, dialog)
        })
        dialog.show(this)
    }

    private fun save(password: String, dialog: Dialog) {
        request = RetrofitHelper.create(UserAuthApi::class.java)
            .settingPayPassword(PasswordEncoder.encode(password))
            .schedulerTransform()
            .subscribe({
                if (it.isSuccess) {
                    ToastUtils.show("设置密码成功")
                    dialog.dismiss()
                    finish()
                } else {
                    // The server's own message is shown when it has text; a blank message falls
                    // back to the generic failure text.
                    ToastUtils.show(it.message.ifBlank { "设置密码失败" })
                }
            }, { ToastUtils.show("设置密码失败") })
    }

    override fun onDestroy() {
        // Disposing stops the callbacks from toasting or calling finish after the screen is gone.
        request?.dispose()
        super.onDestroy()
    }
}
