/*
 * Shows a real-name dialog that asks for a name, an ID card number and a school, and checks each
 * field in place. When all three pass, it saves them as JSON in the common config store and opens
 * the certification result screen. The dialog is built on the first call and reused after that, so
 * entered text and error labels stay between shows.
 */
package com.zero.xbzx.module.realname

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.common.okhttp.GsonCreator
import com.zero.xbzx.common.utils.IdCardValidator
import com.zero.xbzx.download.CommonConfigStore
import com.zero.xbzx.model.GiftRecord
import com.zero.xbzx.module.usercenter.presenter.CertificatingResultActivity
import com.zero.xbzx.ui.dialog.CommDialog

class RealNameDialogHelper {
  /**
   * Null until the first showRealNameDialog call. The button handlers built then keep that call's
   * Context, even if later calls pass a different one.
   */
  private var dialog: CommDialog? = null

  fun showRealNameDialog(context: Context) {
    if (dialog == null) {
      val view = View.inflate(context, R.layout.user_realname_dialog, null)

      val nameEdit = view.findViewById<EditText>(R.id.nameEdit)
      val nameErrorTv = view.findViewById<TextView>(R.id.nameErrorTv)
      val cardIdEdit = view.findViewById<EditText>(R.id.cardIdEdit)
      val cardErrorTv = view.findViewById<TextView>(R.id.cardErrorTv)
      val schoolNameEdit = view.findViewById<EditText>(R.id.schoolNameEdit)
      val schoolErrorTv = view.findViewById<TextView>(R.id.schoolErrorTv)

      dialog = CommDialog(context).apply {
        setContentTitle("实名认证")
          .setContentView(view)
          .hideTopLine()
          .hideMessageLine()
          .hideClose()
          .setCancleButton("稍后再说", {
            dialog!!.dismiss()
          })
          .setPositiveButton("提交信息", {
            var realNameValid: Boolean
            var cardIdValid: Boolean
            var schoolNameValid: Boolean
            schoolErrorTv.visibility = View.GONE
            // All three fields are checked on every submit, even after one fails, so each shows
            // its own error at once. Text is trimmed, so input of only spaces counts as blank.
            nameEdit.text.toString().trim().apply {
              if (isBlank()) {
                nameErrorTv.text = "真实姓名不能为空"
                nameErrorTv.visibility = View.VISIBLE
                realNameValid = false
              } else {
                nameErrorTv.visibility = View.GONE
                realNameValid = true
              }
            }

            cardIdEdit.text.toString().trim().apply {
              when {
                isBlank() -> {
                  cardErrorTv.visibility = View.VISIBLE
                  cardErrorTv.text = "身份证号不能为空"
                  cardIdValid = false
                }
                // Non-blank input goes through IdCardValidator, and a number that fails gets a
                // different message from an empty field.
                !IdCardValidator.isValid(this) -> {
                  cardErrorTv.visibility = View.VISIBLE
                  cardErrorTv.text = "身份证号错误"
                  cardIdValid = false
                }
                else -> {
                  cardErrorTv.visibility = View.GONE
                  cardIdValid = true
                }
              }
            }

            schoolNameEdit.text.toString().trim().apply {
              if (isBlank()) {
                schoolErrorTv.visibility = View.VISIBLE
                schoolErrorTv.text = "学校不能为空"
                schoolNameValid = false
              } else {
                schoolErrorTv.visibility = View.GONE
                schoolNameValid = true
              }
            }

            // If any field is invalid the dialog stays open, so the user can correct the input and
            // press submit again.
            if (realNameValid && cardIdValid && schoolNameValid) {
              val name = nameEdit.text.toString().trim()
              val cardId = cardIdEdit.text.toString().trim()
              val schoolName = schoolNameEdit.text.toString().trim()
              // GiftRecord carries the data: label holds the name, value the ID number, extra the
              // school and timestamp the submit time.
              val realInfo = GiftRecord().apply {
                label = name
                value = cardId
                timestamp = System.currentTimeMillis()
                extra = schoolName
              }
              val realInfoStr = GsonCreator.getGson().toJson(realInfo)

              // Saved under user_real_info, which replaces any earlier submission.
              CommonConfigStore.putString("user_real_info", realInfoStr)
              context.startActivity(
                Intent(
                  context,
                  CertificatingResultActivity::class.java
                )
              )
              // Dismissed only after the result screen is started. The cached dialog keeps its
              // entered text for the next show.
              dialog!!.dismiss()
            }
          })
      }
    }
    dialog?.show()
  }

}
