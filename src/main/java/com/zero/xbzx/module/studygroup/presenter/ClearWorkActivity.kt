/*
 * Calendar-driven screen for one study group's homework-clearing results. Calendar callbacks load
 * a month's summary when the shown month changes, and they record the selected day. Paging and
 * refresh then load that day's results through loadData. A dialog collects an optional note, which
 * the presenter sends for the same studyId.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.view.View
import com.necer.enumeration.DateChangeBehavior
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.ext.ViewUtils
import com.zero.xbzx.module.studygroup.presenter2.ClearWorkPresenter
import com.zero.xbzx.module.studygroup.view.ClearWorkDelegate
import com.zero.xbzx.ui.CustomEditText
import com.zero.xbzx.ui.dialog.CommDialog
import org.joda.time.LocalDate
import java.util.concurrent.atomic.AtomicReference

class ClearWorkActivity : AppBaseActivity<ClearWorkDelegate, ClearWorkPresenter>() {

  private lateinit var studyId: String
  private var localDate: LocalDate? = null
  private var currentMonth: Int = 0
  private var dialog: CommDialog? = null

  override fun getDataBinder(): ClearWorkPresenter = ClearWorkPresenter()

  override fun getViewDelegateClass(): Class<ClearWorkDelegate> = ClearWorkDelegate::class.java

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing "id" extra falls back to an empty string, so later calls never see a null id.
    studyId = intent.getStringExtra("id") ?: ""
    mViewDelegate.setupCalendar(calendarListener = { _, _, month, date, dateClick ->
      if (currentMonth != month) {
        currentMonth = month
        mBinder.loadMonthResult(date.toString("yyyyMMdd"), studyId)
      }
      if (dateClick == DateChangeBehavior.CLICK || dateClick == DateChangeBehavior.INITIALIZE || dateClick == DateChangeBehavior.CLICK_PAGE) {
        // The calendar is redrawn only when the selected day actually changes, which skips
        // redundant updates on repeat clicks.
        if (IntentUtils.isNull(date) || localDate != date) {
          localDate = date
          mViewDelegate.updateCalendar()
        }
      }
    }, monthBack = {
      loadData()
    }, setupRefresh = {
      mViewDelegate.page = 1
      loadData()
    })

  }

  /**
   * Nothing is loaded until a day has been selected, because localDate stays null until the first
   * calendar callback.
   */
  fun loadData() {
    if (IntentUtils.isNotNull(localDate)) {
      val date = localDate!!.toString("yyyyMMdd")
      mBinder.loadDayResults(studyId, date, mViewDelegate.page)
    }
  }

  fun dismissDialog() {
    dialog?.dismiss()
  }

  private fun showCreateDialog() {
    // The reference is shared between the edit-text watcher, which writes it, and the
    // positive-button handler, which reads it. It starts empty, so sending without typing passes
    // an empty note.
    val topic = AtomicReference<String>("")

    dialog=CommDialog(this)
    dialog?.setLeftImageRes(R.mipmap.icon_creat_work_top)?.setLeftTitle("作业清零")
        ?.setPositiveButton("发起提醒", View.OnClickListener {
          topic.get().let {
            // The send is blocked while the note contains a sensitive word, and the dialog stays
            // open.
            if (mViewDelegate.sensitiveWordChecker.containsSensitiveWord(it)) {
              ToastUtils.show(App.instance().context.resources.getString(R.string.content_have_sensitive_word))
              return@OnClickListener
            }
            mBinder.sendSign(studyId, it)
          }
        })?.setContentView(View.inflate(applicationContext, R.layout.dialog_create_clear_work_layout, null)?.apply {
          (findViewById<CustomEditText>(R.id.contentEdit)).apply {
            hint = "填写说明，通知学生上传作业（选填）。"
            setNumLength(20)
            ViewUtils.addTextChangedListener(this, ContentWatcher(topic))
          }
        })?.show()
  }

  override fun bindEventListener() {
    mViewDelegate.setOnClickListener(View.OnClickListener { v ->
      when (v.id) {
        R.id.custom_title_bar_left_icon -> finish()
        R.id.remindTv -> showCreateDialog()
      }
    }, R.id.custom_title_bar_left_icon, R.id.remindTv)

  }
}
