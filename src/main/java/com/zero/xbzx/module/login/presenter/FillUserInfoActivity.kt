/*
 * Shows a profile form prefilled from the intent's old user, or else from the stored UserPrefs
 * user. Grade and gender are picked in dialogs and kept in this activity's fields, not read back
 * from the views. submit checks the nickname and grade, sends only the filled fields to
 * updateUserInfo, and on a good reply stores the returned user and opens the main screen. The one
 * pending request is held in request, so a resubmit or onDestroy disposes it.
 */
package com.zero.xbzx.module.login.presenter

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.zero.hyzx.student.R
import com.zero.xbzx.api.user.AccountApi
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.DataBinder
import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.UserInfoStore
import com.zero.xbzx.ext.schedulerTransform
import com.zero.xbzx.module.home.presenter.NewStudentMainActivity
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.usercenter.presenter.EducationDialog
import com.zero.xbzx.module.usercenter.presenter.GenderPickerDialog
import io.reactivex.disposables.Disposable

/**
 * Completes a new account's profile: nickname and grade (required) and gender. An old user
 * (extra "is_student_old_user") starts from the profile it has. Saved to the server and to
 * [UserInfoStore], then the main screen.
 */
class FillUserInfoActivity : AppBaseActivity<BaseMvpView, DataBinder<*, *>>() {
    /**
     * Null until a recognised grade is preset or one is picked; submit refuses to send without it.
     */
    private var education: String? = null
    /**
     * -1 means not chosen; only 1 or 2 reach the server.
     */
    private var gender = -1
    private var request: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fill_user_info)
        val oldUser = intent.getSerializableExtra("is_student_old_user") as? UserInfo
        val nicknameEdit = findViewById<EditText>(R.id.fillNicknameEdit)
        val gradeTv = findViewById<TextView>(R.id.fillGradeTv)
        val genderTv = findViewById<TextView>(R.id.fillGenderTv)
        // The extra wins over the stored user; with neither, the form starts empty with education
        // null and gender -1.
        val known = oldUser ?: UserPrefs.getUserInfo()
        if (known != null) {
            nicknameEdit.setText(known.nickname ?: "")
            // A code Grade doesn't recognise (a missing one is checked as "") is left out, so the
            // user must pick a grade again.
            if (Grade.getGrade(known.education ?: "") != null) {
                education = known.education
                gradeTv.text = Grade.getGradeName(known.education)
            }
            gender = known.gender
            genderTv.text = GenderPickerDialog.genderName(gender)
        }
        gradeTv.setOnClickListener {
            // A temporary UserInfo carries the current pick so the dialog can start from it.
            val user = UserInfo().apply { this.education = this@FillUserInfoActivity.education }
            EducationDialog(this, user, object : EducationDialog.GradeSelectListener {
                override fun onGradeSelected(education: String?, gradeName: String?) {
                    this@FillUserInfoActivity.education = education
                    gradeTv.text = gradeName
                }
            }, 1).show()
        }
        genderTv.setOnClickListener {
            GenderPickerDialog(this, object : GenderPickerDialog.GenderSelectListener {
                override fun onSelect(gender: Int) {
                    this@FillUserInfoActivity.gender = gender
                    genderTv.text = GenderPickerDialog.genderName(gender)
                }
            }, gender).show()
        }
        findViewById<TextView>(R.id.fillSubmitTv).setOnClickListener { submit(nicknameEdit.text.toString().trim()) }
    }

    private fun submit(nickname: String) {
        if (nickname.isEmpty()) {
            ToastUtils.show("请输入昵称")
            return
        }
        // Copied to a local val so the null check smart-casts it for the map below.
        val education = education
        if (education.isNullOrEmpty()) {
            ToastUtils.show("请选择年级")
            return
        }
        val fields = hashMapOf("nickname" to nickname, "education" to education)
        // For example, gender -1 from an unset profile adds no "gender" key, so only nickname and
        // education are sent.
        if (gender == 1 || gender == 2) fields["gender"] = gender.toString()
        // The earlier request is disposed first, so after a double tap only the latest reply is
        // acted on.
        request?.dispose()
        request = RetrofitHelper.create(AccountApi::class.java).updateUserInfo(fields)
            .schedulerTransform()
            .subscribe({ response ->
                val user = response.result
                // A failed reply, or one without a user, shows the server's message and leaves the
                // user on the form.
                if (!response.isSuccess || user == null) {
                    ToastUtils.show(response.message)
                    return@subscribe
                }
                // The user returned by the server is stored, not the local form values.
                UserInfoStore.saveUserInfo(user)
                startActivity(Intent(applicationContext, NewStudentMainActivity::class.java))
                finish()
            }, { error -> ErrorHandler.handle(error) { message, _ -> ToastUtils.show(message) } })
    }

    override fun onDestroy() {
        // A disposed subscription gets no callback, so a late reply can't start the main screen
        // after this one is gone.
        request?.dispose()
        super.onDestroy()
    }
}
