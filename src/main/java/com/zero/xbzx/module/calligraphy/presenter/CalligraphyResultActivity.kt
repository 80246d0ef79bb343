/*
 * Shows the outcome of a calligraphy entry passed in the "info" extra. The entry's status picks
 * the result image and message, and its realname, category and createTime fill the labels. If the
 * extra is absent or of another type, only an error toast appears and the views keep their layout
 * contents.
 */
package com.zero.xbzx.module.calligraphy.presenter

import android.os.Bundle
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.databind.BasePresenter
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_calligraphy_result.*

class CalligraphyResultActivity : AppBaseActivity<BaseMvpView, BasePresenter<*, *>>() {
    // Assigned only when the extra passes the type check below; otherwise it stays null.
    private var calligraphyInfo: CalligraphyInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calligraphy_result)
        val serializableExtra = intent.getSerializableExtra("info")
        // The is check rejects both null and a wrong type, and it smart-casts the extra for the
        // assignment.
        if (serializableExtra is CalligraphyInfo) {
            calligraphyInfo = serializableExtra
            val status: Int? = calligraphyInfo?.status
            // 0/1: uploaded, 2: reached the final, 3: did not reach the final
            if (status == 0 || status == 1) {
                resultIv.setImageResource(R.drawable.pic_calligraphy_success)
                resultTv.text = "作品上传成功！晋级的参赛者，官方将以短信的形式发送到晋级参赛者家长的手机"
            } else if (status == 2) {
                resultIv.setImageResource(R.drawable.pic_calligraphy_match)
                resultTv.text = "恭喜您进入决赛！决赛赛程和各项事项已同步给您的指导老师。请耐心等待老师的通知"
            } else if (status == 3) {
                resultIv.setImageResource(R.drawable.pic_calligraphy_no)
                resultTv.text = "您的作品未进入决赛，再接再厉！"
            }
            nameTv.text = calligraphyInfo?.realname ?: ""
            typeTv.text = calligraphyInfo?.category ?: ""
            // The non-null assertion holds because calligraphyInfo was set to a non-null value
            // just above.
            timeTv.text = DateUtils.format(calligraphyInfo!!.createTime)
            titleView.leftIconView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        } else {
            ToastUtils.show("数据错误")
        }
    }
}
