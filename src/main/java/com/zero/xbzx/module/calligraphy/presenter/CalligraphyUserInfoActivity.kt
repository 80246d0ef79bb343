/*
 * Collects an entrant's name, gender, grade, school, region and detailed address on one screen,
 * then hands them to the presenter as a CalligraphyInfo. Location starts in onCreate and again
 * when the locate icon is tapped. Two event-bus listeners, registered in onCreate and unregistered
 * in onDestroy, receive the result: they stop the icon animation, re-enable the icon and fill in
 * the region text. Gender and grade are chosen in dialogs and held in fields, while the name,
 * school and address are read from their edit fields only when the next button is pressed.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText

import com.baidu.location.BDLocation
import com.zero.xbzx.App
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.common.utils.KeyboardUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.calligraphy.data.CalligraphyPresenter
import com.zero.xbzx.module.calligraphy.view.UserInfoView
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.location.ChatLocationManager
import com.zero.xbzx.module.usercenter.presenter.GenderPickerDialog
import com.zero.xbzx.module.usercenter.presenter.EducationDialog
import com.zero.xbzx.ui.dialog.CommDialog
import kotlinx.android.synthetic.main.activity_calligraphy_user_info.*

class CalligraphyUserInfoActivity : AppBaseActivity<UserInfoView, CalligraphyPresenter>(),
    View.OnClickListener {
    // Null until the gender dialog reports a choice; the labels map 1 to male and 2 to female.
    private var gender: Int? = null
    // Holds the grade code that was passed to Grade.getGrade, not the display name shown in
    // gradeTv.
    private var grade: String? = null
    // Space-joined "province city district" from the last successful location; submission requires
    // it.
    private var region: String? = null
    private var city: String? = null
    // Kept only while the dialog is alive and cleared on dismiss, so the next tap builds a fresh
    // dialog seeded with the current gender.
    private var genderDialog: GenderPickerDialog? = null


    // Comes from the "group_type" intent extra (default 0) and is passed on to the grade dialog.
    private var groupType = 0

    private var gradeDialog: EducationDialog? = null

    // Disables the icon so another request can't start while one is running; either location
    // listener re-enables it.
    private fun startLocating() {
        addressTv.text = "正在获取位置..."
        ChatLocationManager.getInstance().startLocation()
        getAddressIv.clearAnimation()
        getAddressIv.startAnimation(
            AnimationUtils.loadAnimation(
                App.instance().context,
                com.zero.hyzx.student.R.anim.start_location_animation
            )
        )
        getAddressIv.isEnabled = false
    }

    // Confirming dismisses the prompt and finishes the activity; cancelling only dismisses it.
    private fun showDiscardDialog() {
        val dialog = CommDialog(this)
        dialog.setContentTitle("温馨提示")
            .setMessage("确定放弃输入的内容吗？")
            .setPositiveButton("确定", View.OnClickListener {
                dialog.dismiss()
                finish()
            }).setCancleButton("取消", DismissDialogListener(dialog))
            .show()
    }

    private fun showGenderDialog() {
        val dialogListener = object : GenderPickerDialog.GenderSelectListener {
            override fun onSelect(gen: Int) {
                // Updates only on a changed choice; a value other than 1 or 2 is stored but leaves
                // the label text unchanged.
                if (gender == null || gender!! != gen) {
                    gender = gen
                    when (gen) {
                        1 -> genderTv.text = "男"
                        2 -> genderTv.text = "女"
                    }
                }
            }

        }
        if (null == genderDialog) {
            // With no prior choice, the dialog opens with 1 as its initial value.
            genderDialog = GenderPickerDialog(this, dialogListener, gender ?: 1)
        }
        genderDialog!!.show()
        genderDialog!!.setOnDismissListener { genderDialog = null }
    }

    private fun showGradeDialog() {
        // Builds a dialog only when none is open and passes the current grade in through a
        // UserInfo.
        if (IntentUtils.isNull(gradeDialog)) {
            val user = UserInfo()
            if (grade.isNullOrBlank().not()) {
                user.setGrade(grade)
            }
            gradeDialog = EducationDialog(this, user, object : EducationDialog.GradeSelectListener {
                override fun onGradeSelected(graded: String?, name: String?) {
                    val selectGrade = Grade.getGrade(graded!!)
                    // Stores the code only when Grade.getGrade resolves it; otherwise the previous
                    // grade and label stay unchanged.
                    if (IntentUtils.isValid(selectGrade)) {
                        grade = graded
                        gradeTv.text = selectGrade.getName()
                    }
                }
            }, 4).apply {
                setOnDismissListener { gradeDialog = null }
                setGroupType(groupType)
            }
        }
        gradeDialog!!.show()
    }

    private val locationCompleteListener = object : EventListener {
        @SuppressLint("SetTextI18n")
        override fun onEvent(event: BusEvent?) {
            // The icon is restored even when the event carries no usable location.
            getAddressIv.clearAnimation()
            getAddressIv.isEnabled = true
            if (null != event && IntentUtils.isValid(event.params)) {
                val bdLocation = event.params[0]
                if (bdLocation is BDLocation) {
                    city = bdLocation.city
                    // Within run, province, city and district are read from the BDLocation; a null
                    // part appears as "null" in the template.
                    region = bdLocation.run {
                        "$province $city $district"
                    }
                    addressTv.text = region
                }
            }
        }

        override fun getEventName(): String {
            return "location_complete"
        }
    }

    private val locationFailListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            getAddressIv.clearAnimation()
            getAddressIv.isEnabled = true
            addressTv.text = "获取位置失败"
        }

        override fun getEventName(): String {
            return "location_fail"
        }
    }

    override fun getDataBinder(): CalligraphyPresenter {
        return CalligraphyPresenter()
    }

    override fun getViewDelegateClass(): Class<UserInfoView> {
        return UserInfoView::class.java
    }

    override fun onBackPressed() {
        // Any typed name, school or address, or a chosen gender or grade, triggers the
        // confirmation; region is not counted because it fills in automatically.
        if ((nameEdit.text.toString().isNotBlank() || IntentUtils.isValid(gender) || grade.isNullOrBlank()
                .not()
                    || schoolEdit.text.toString().isNotBlank()
                    || addressDetailEdit.text.toString().isNotBlank())
        ) {
            showDiscardDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        // Drops taps that ClickUtils treats as too fast, so dialogs and submissions don't fire
        // twice.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (view) {
            titleView.leftIconView -> {
                onBackPressed()
            }
            nameLayout -> {
                //编辑框获取焦点并显示键盘
                nameEdit.requestFocus()
                focusAndShowKeyboard(nameEdit)
            }
            genderLayout -> {
                showGenderDialog()
            }
            getAddressIv -> {
                startLocating()
            }
            gradeLayout -> {
                showGradeDialog()
            }
            schoolLayout -> {
                //编辑框获取焦点并显示键盘
                schoolEdit.requestFocus()
                focusAndShowKeyboard(schoolEdit)
            }
            addressDetailLayout -> {
                addressDetailEdit.requestFocus()
                //编辑框获取焦点并显示键盘
                focusAndShowKeyboard(addressDetailEdit)
            }
            nextTv -> {
                // Checks fields in form order; the first failure shows its toast and stops, so
                // only one message appears per tap.
                if (nameEdit.text.toString().isBlank()) {
                    mViewDelegate.showToast("请输入参赛人真实姓名")
                    return
                }
                if (IntentUtils.isNull(gender)) {
                    mViewDelegate.showToast("请选择性别")
                    return
                }
                if (grade.isNullOrBlank()) {
                    mViewDelegate.showToast("请选择年级")
                    return
                }
                if (schoolEdit.text.toString().isBlank()) {
                    mViewDelegate.showToast("请输入参赛人学校名称")
                    return
                }
                if (region.isNullOrBlank()) {
                    mViewDelegate.showToast("未获取到所在的地区")
                    return
                }
                if (addressDetailEdit.text.toString().isBlank()) {
                    mViewDelegate.showToast("请输入详细地址")
                    return
                }
                val calligraphyInfo = CalligraphyInfo()
                // Text fields are trimmed before submission, and gender is non-null here because
                // of the check above.
                calligraphyInfo.setRealname(nameEdit.text.toString().trim())
                calligraphyInfo.setGender(gender!!)
                calligraphyInfo.setGrade(grade)
                calligraphyInfo.setSchool(schoolEdit.text.toString().trim())
                calligraphyInfo.setRegion(region)
                calligraphyInfo.setAddress(addressDetailEdit.text.toString().trim())
                // The presenter performs the submission; this screen does nothing further with the
                // result.
                mBinder.submitEntry(calligraphyInfo)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before any grade dialog can open, because showGradeDialog passes it to that dialog.
        groupType = intent.getIntExtra("group_type", 0)
        mViewDelegate.loadAvatar()
        startLocating()
        IntentUtils.setClickListeners(
            this,
            nameLayout,
            genderLayout,
            gradeLayout,
            schoolLayout,
            addressDetailLayout,
            nextTv,
            getAddressIv,
            titleView.leftIconView
        )
        // Registration is paired with unregistration in onDestroy, so location events stop
        // reaching this screen's views after it is destroyed.
        EventBus.getInstance().register(locationFailListener)
        EventBus.getInstance().register(locationCompleteListener)
    }

    private fun focusAndShowKeyboard(editText: EditText) {
        // Puts the cursor at the end of the existing text before the keyboard opens.
        editText.setSelection(editText.text.toString().length)
        KeyboardUtils.showKeyboard(editText)
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(locationFailListener)
        EventBus.getInstance().unregister(locationCompleteListener)
        super.onDestroy()
    }
}
