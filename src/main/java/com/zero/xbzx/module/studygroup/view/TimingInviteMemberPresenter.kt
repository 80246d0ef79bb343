/*
 * Lists users who can be invited for TimingInviteMemberFragment, with refresh and load-more
 * paging. initView binds the views, builds the adapter and starts an automatic refresh. Its invite
 * button passes the username to fragment.inviteMember. showInviteUsers replaces or appends each
 * fetched page. markInvited then flags matching rows. initView must run first, because it assigns
 * all three lateinit fields.
 */
package com.zero.xbzx.module.studygroup.view

import android.content.Context
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zero.xbzx.R
import com.zero.xbzx.api.chat.model.InviteUser
import com.zero.xbzx.api.studyGroup.model.InvitUserInfo
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.module.studygroup.adapter.TimingInviteMemberAdapter
import com.zero.xbzx.module.studygroup.presenter.TimingInviteMemberFragment

class TimingInviteMemberPresenter : BasePresenter<TimingInviteMemberFragment>() {

  private lateinit var recyclerView: RecyclerView
  private lateinit var adapter: TimingInviteMemberAdapter
  private lateinit var refreshLayout: SmartRefreshLayout

  var page = 1

  override fun getLayoutId(): Int {
    return R.layout.fragment_timing_invite_member
  }


  /**
   * 展示邀请列表数据
   */
  fun showInviteUsers(data: InvitUserInfo, refresh: Boolean) {
    refreshLayout.setNoMoreData(data.inviteUserList.isEmpty())
    // page goes up by one on every result, even an empty one. For example, page 1 becomes 2.
    page = ++page
    when (refresh) {
      true -> {
        adapter.dataList = data.inviteUserList
        refreshLayout.finishRefresh()
      }
      false -> {
        adapter.addDataList(data.inviteUserList)
        refreshLayout.finishLoadMore()

      }
    }
  }


  fun initView(context: Context, onRefresh: () -> Unit, onLoadMore: () -> Unit) {

    recyclerView = get(R.id.recyclerView)
    refreshLayout = get(R.id.refresh_layout)

    adapter = TimingInviteMemberAdapter(context.applicationContext)

    // Only the user is used. The second argument is ignored.
    adapter.inviteListener = { user, _ ->
      fragment.inviteMember(user.username)
    }
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = adapter
    refreshLayout.setOnRefreshListener { onRefresh.invoke() }


    refreshLayout.setOnLoadMoreListener { onLoadMore.invoke() }
    refreshLayout.autoRefresh()
  }

  /**
   * 对成功邀请的用户的状态更改为已邀请状态
   */
  fun markInvited(userName: String) {

    // Every row whose username matches is flagged and redrawn on its own. The cast assumes each
    // item is an InviteUser; any other type throws ClassCastException.
    adapter.dataList.forEachIndexed { i, it ->
      val user = it as InviteUser
      if (TextUtils.equals(user.username, userName)) {
        user.isInvited = true
        adapter.notifyItemChanged(i)
      }
    }
  }
}
