/*
 * Shows a paged list of check-in entries for the group whose id comes from the "id" intent extra,
 * and lets the user like or unlike each entry. A tap flips the entry's like flag and count on
 * screen at once, then posts a delayed Message to favourHandler, with the list position as what
 * and the entry as obj. The handler sends the request through ChatManager. Refresh resets
 * pageIndex to 1 and load-more raises it by one, each before asking the presenter for that page.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.zero.hyzx.student.R
import com.zero.xbzx.api.chat.model.entities.ClockGroup
import com.zero.xbzx.api.chat.model.message.ImContentType
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.module.chat.manager.ChatManager
import com.zero.xbzx.module.studygroup.presenter2.ClockPresenter
import com.zero.xbzx.module.studygroup.view.ClockGroupListView

/**
 * Description: 打卡列表Activity
 **/
class ClockGroupListActivity : AppBaseActivity<ClockGroupListView, ClockPresenter>() {

    private var groupId: String? = null

    /**
     * By the time this runs, the tap has already toggled isFavour, so the request carries the
     * state the user ended on.
     */
    private val favourHandler = Handler(Handler.Callback { msg ->
        val clockGroup = msg.obj as ClockGroup
        val position = msg.what
        ChatManager.getInstance().favour(clockGroup.id, ImContentType.SignIn.code(), clockGroup.isFavour, object : ChatManager.FavourCallback {

            // Called only when the server did not take the like: undoes the change shown on tap.
            override fun onFavourChanged() {
                if (!clockGroup.isFavour) {
                    clockGroup.favour = clockGroup.favour + 1
                } else {
                    // The count is kept from going below zero, matching the same guard in the tap
                    // handler.
                    if (clockGroup.favour > 0) {
                        clockGroup.favour = clockGroup.favour - 1
                    }
                }
                clockGroup.isFavour = !clockGroup.isFavour
                mViewDelegate.updateItem(clockGroup, position)
            }
        })
        false
    })

    override fun getDataBinder(): ClockPresenter {
        return ClockPresenter()
    }

    override fun bindEventListener() {
        mViewDelegate.setOnClickListener(View.OnClickListener {
            when (it.id) {
                R.id.clock_group_back_view -> finish()
                R.id.tv_upload_works -> {
                    // A missing group id is sent as an empty string here, as in every presenter
                    // call in this class.
                    mBinder.checkIn2(mViewDelegate, groupId ?: "")
                }
            }
        }, R.id.clock_group_back_view, R.id.tv_upload_works)
    }

    override fun getViewDelegateClass(): Class<ClockGroupListView> {
        return ClockGroupListView::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewDelegate.hideLoading()
        // This is null when the extra is absent, and each later call falls back to "".
        groupId = intent.getStringExtra("id")
        mViewDelegate.initViews(this, {
            mViewDelegate.pageIndex = 1
            mBinder.loadClockResult(mViewDelegate, groupId?:"",mViewDelegate.pageIndex)
        }, {
            mViewDelegate.pageIndex = mViewDelegate.pageIndex + 1
            mBinder.loadClockResult(mViewDelegate, groupId?:"",mViewDelegate.pageIndex)
        }, { clockGroup, position ->
            // 点赞请求延迟500ms发送，连续点击只保留最后一次
            favourHandler.removeMessages(position)
            // Example: with count 3 and not liked, a tap shows 4 and liked; a second tap within
            // 500 ms cancels the first message, shows 3 and not liked, and only that final state
            // is sent.
            if (clockGroup.isFavour) {
                if (clockGroup.favour > 0) clockGroup.favour = clockGroup.favour - 1
            } else {
                clockGroup.favour = clockGroup.favour + 1
            }
            clockGroup.isFavour = !clockGroup.isFavour
            val msg = Message.obtain()
            msg.what = position
            msg.obj = clockGroup
            favourHandler.sendMessageDelayed(msg, 500)
            mViewDelegate.updateItem(clockGroup, position)
        })
        // The first page is loaded here directly, so the list fills without waiting for a
        // pull-to-refresh.
        mBinder.checkMyIn2(mViewDelegate, groupId?:"")
        mViewDelegate.pageIndex = 1
        mBinder.loadClockResult(mViewDelegate, groupId?:"",mViewDelegate.pageIndex)
    }
}
