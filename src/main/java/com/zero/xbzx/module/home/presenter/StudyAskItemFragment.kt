package com.zero.xbzx.module.home.presenter

import android.content.Intent
import android.view.View
import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.evaluation.im.IMProvider
import com.zero.xbzx.module.home.adapter.OnGroupItemClickListener
import com.zero.xbzx.module.home.presenter2.GroupListPresenter2
import com.zero.xbzx.module.home.view.StudyAskGroupPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * The question groups of one kind (argument "type": 1 = methods 1/2/4, 2 = method 3), kept in step with the IM
 * updates; a tap opens the chat, a long press deletes a finished question.
 */
class StudyAskItemFragment : AppBaseFragment<StudyAskGroupPresenter, GroupListPresenter2>(), CoroutineScope by GlobalScope {
    private val type: Int get() = arguments?.getInt("type", 1) ?: 1

    override fun getViewClass(): Class<StudyAskGroupPresenter> = StudyAskGroupPresenter::class.java

    override fun createPresenter(): GroupListPresenter2 = GroupListPresenter2()

    override fun initData() {
        viewDelegate.setupList(type, object : OnGroupItemClickListener {
            override fun onItemClick(groupInfo: AoGroup) {
                startActivity(Intent(context, StudentChatActivity::class.java).putExtra("groupInfo", groupInfo))
            }

            override fun onItemLongClick(anchor: View, groupInfo: AoGroup): Boolean {
                if (groupInfo.status < 100) return false
                presenter.deleteQuestion2(groupInfo)
                return true
            }
        }) { presenter.loadStudentGroups(type) }
        IMProvider.getInstance().getListenerRegistry().addListener(viewDelegate.callback)
        presenter.loadStudentGroups(type)
    }

    /**
     * Asks the server for the groups older than the last one shown ([updateTime]); the next page is then read from
     * the database from that time on. [createTime] (the oldest stored group's) only tells that older groups exist.
     */
    fun requestMoreGroups(createTime: Long, updateTime: Long) {
        presenter.loadGroups(updateTime, updateTime, viewDelegate.pageSize)

    }

    override fun onDestroyView() {
        IMProvider.getInstance().getListenerRegistry().removeListener(viewDelegate.callback)
        super.onDestroyView()
    }
}
