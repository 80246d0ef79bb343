/*
 * Shows a paged list of timing rooms for the study id from the "id" extra, and keeps the list in
 * step with "timing_result_status_event" bus events that report room changes. The study button
 * opens NewTimeStudyActivity with the same id, and the title bar's left icon closes the screen.
 * The listener is registered in onCreate and unregistered in onDestroy.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseActivity
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.studygroup.presenter2.TimingPresenter
import com.zero.xbzx.module.studygroup.view.GroupTimingListPresenter
import com.zero.xbzx.ui.TitleBarLayout

class GroupTimingListActivity : AppBaseActivity<GroupTimingListPresenter, TimingPresenter>(), View.OnClickListener {

    private lateinit var studyId: String

    lateinit var members: List<TimingRoom>

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.studyTv -> {
                val intent = Intent(applicationContext, NewTimeStudyActivity::class.java)
                IntentUtils.putExtras(intent, "id" to studyId)
                startActivity(intent)
            }
            R.id.custom_title_bar_left_icon -> finish()
        }
    }

    override fun getDataBinder(): TimingPresenter {
        return TimingPresenter()
    }

    override fun getViewDelegateClass(): Class<GroupTimingListPresenter> {
        return GroupTimingListPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        studyId = intent.getStringExtra("id") ?: ""
        // Falls back to an empty list when the "timing_member" extra is missing.
        members = intent.getParcelableArrayListExtra("timing_member") ?: ArrayList()
        mViewDelegate.initList({
            mViewDelegate.page = 1
            mBinder.loadRoomInfos(studyId, mViewDelegate.page)
        }, {
            // Load-more raises the page before the request, so a list showing page 2 asks for page
            // 3.
            mViewDelegate.page += 1
            mBinder.loadRoomInfos(studyId, mViewDelegate.page)
        })
        IntentUtils.setClickListeners(this, findViewById<TextView>(R.id.studyTv),
                findViewById<TitleBarLayout>(R.id.titleView).leftIconView)
        // The first load uses whatever page value the view starts with, without resetting it to 1.
        mBinder.loadRoomInfos(studyId, mViewDelegate.page)
        EventBus.getInstance().register(resultListener)
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister(resultListener)
        super.onDestroy()
    }

    /**
     * Being a property initializer, this object exists as soon as the activity is constructed,
     * before onCreate registers it.
     */
    private val resultListener = object : EventListener {
        override fun onEvent(busEvent: BusEvent?) {
            if (IntentUtils.isValid(busEvent)) {
                // The room is taken only when params is non-empty, its first element is a Message
                // and that Message's obj is a TimingRoom. Any other shape exits onEvent through
                // these returns, which work because let is inline.
                val room = busEvent!!.params.let {
                    if (it == null || it.isEmpty()) return
                    it[0]
                }.let {
                    if (it !is Message) return
                    it.obj.let {
                        if (it !is TimingRoom) null else it
                    }
                } ?: return
                // what 1 adds the room and 2 or 3 remove it; any other code changes nothing.
                when (busEvent.params[0].let { it as Message }.what) {
                    1 -> {
                        if (IntentUtils.isValid(room)) mViewDelegate.addRoom(room)
                    }
                    2, 3 -> {
                        if (IntentUtils.isValid(room)) mViewDelegate.removeRoom(room)
                    }
                }
            }
        }

        // Only bus events posted under this exact name reach onEvent.
        override fun getEventName(): String {
            return "timing_result_status_event"
        }

    }
}
