/*
 * Fragment that lists members who can be invited to a timing room. It reads the room and study ids
 * from its arguments and wires the list's refresh and load-more callbacks to
 * presenter.loadInviteList. inviteMember forwards a single invite for the stored room.
 */
package com.zero.xbzx.module.studygroup.presenter

import android.os.Bundle
import android.view.View
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.module.studygroup.presenter2.InviteMemberPresenter
import com.zero.xbzx.module.studygroup.view.TimingInviteMemberPresenter

class TimingInviteMemberFragment : AppBaseFragment<TimingInviteMemberPresenter,InviteMemberPresenter>() {

    private lateinit var roomId:String
    private lateinit var studyId:String

    override fun bindEventListener() {
        viewDelegate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.iv_navigate_icon -> activity?.onBackPressed()
                }
            }
        }, R.id.iv_navigate_icon)
    }

    override fun getViewClass(): Class<TimingInviteMemberPresenter> =TimingInviteMemberPresenter::class.java

    override fun createPresenter(): InviteMemberPresenter=InviteMemberPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle=arguments
        // Arguments are required; without them both lateinit ids stay unset and the first list
        // load or invite throws.
        if(bundle!=null){
            roomId=bundle.getString("room_id")?:""
            studyId=bundle.getString("id")?:""
        }
        viewDelegate.initView(App.instance().context, {
            // Refresh resets the page to 1 before loading, while load-more reuses the current page
            // value.
            viewDelegate.page = 1
            presenter.loadInviteList(viewDelegate.page, roomId,studyId)
        }, {
            presenter.loadInviteList(viewDelegate.page,roomId,studyId)
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Sends the invite for the room id taken from the arguments.
     */
    fun inviteMember(username:String){
        presenter.inviteMember(roomId,username)
    }

}
