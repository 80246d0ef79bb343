/*
 * Student-side group search screen built on SearchGroupActivity. GroupListRepository is the data
 * loader and StudentGroupDelegate is the view. The next page is requested by the update time of
 * the last loaded group. A tapped group opens a chat screen only if its kind is one this build can
 * display.
 */
package com.zero.xbzx.module.question.presenter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.zero.xbzx.api.chat.model.entities.AoGroup
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.data.GroupListRepository
import com.zero.xbzx.module.chat.presenter.StudentChatActivity
import com.zero.xbzx.module.common.presenter.SearchGroupActivity
import com.zero.xbzx.module.home.adapter.OnGroupItemClickListener
import com.zero.xbzx.module.group.list.GroupListLoader
import com.zero.xbzx.module.studentgroup.StudentGroupDelegate

class StudentSearchGroupActivity: SearchGroupActivity<StudentGroupDelegate>() {
    override fun getDataBinder(): GroupListLoader {
        return GroupListRepository()
    }

    /**
     * Cursor paging: the updateTime of the adapter's last item is passed to loadGroups as the
     * point to continue from. Nothing is requested while the delegate has no adapter.
     */
    override fun loadNextPage() {
        val adapter = mViewDelegate.getGroupListAdapter()
        if (null != adapter) {
            val lastGroup = adapter.getData(adapter.itemCount - 1)
            loadGroups(lastGroup.updateTime)
        }
    }

    override fun getViewDelegateClass(): Class<StudentGroupDelegate> {
        return StudentGroupDelegate::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The click listener is attached only if the delegate already holds an adapter at this
        // point. Otherwise taps on results are not handled here.
        val adapter = mViewDelegate.getGroupListAdapter()
        if (null != adapter) {
            adapter.setOnGroupItemClickListener(object : OnGroupItemClickListener {
                override fun onItemClick(group: AoGroup) {
                    if (null != group) {
                        // Quality-test groups, and groups whose method is "1" through "4", open
                        // the chat. Any other method, for example "5", only shows the upgrade
                        // notice.
                        if (!group.isQualityTest
                            && !TextUtils.equals("1", group.method)
                            && !TextUtils.equals("2", group.method)
                            && !TextUtils.equals("3", group.method)
                            && !TextUtils.equals("4", group.method)
                        ) {
                            ToastUtils.show("您当前版本不支持查看该条目详情，请升级最新版本！")
                        } else {
                            val activity = this@StudentSearchGroupActivity
                            val intent = Intent(activity.applicationContext, StudentChatActivity::class.java)
                            // The whole AoGroup is passed under the "groupInfo" key for
                            // StudentChatActivity to read.
                            IntentUtils.putExtras(intent, Pair("groupInfo", group))
                            activity.startActivity(intent)
                        }
                    }
                }

                override fun onItemLongClick(
                    v: View,
                    group: AoGroup
                ): Boolean {
                    // Returning false leaves the long-press unconsumed.
                    return false
                }
            })
        }
    }
}
