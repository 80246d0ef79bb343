/*
 * Fills a promise-sharing screen with the signed-in user's nickname and avatar and a QR image. It
 * also opens a single GiftShareDialog that is created on first use and reused after that. bindData
 * must run before the public lateinit views are read.
 */
package com.zero.xbzx.module.studygroup.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zero.xbzx.R
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.module.login.model.StudentPrefs
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.money.dialog.GiftShareDialog
import com.zero.xbzx.module.studygroup.presenter.SharePromiseActivity

class SharePromiseView : BaseMvpView(){

    override fun getLayoutId():Int{
        return R.layout.acitivity_share_promise;
    }
    /**
     * Assigned only in bindData. Reading shareLayout or shareText before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var  shareLayout:RelativeLayout;
    private lateinit var teacherAvatar:ImageView;
    private lateinit var userAvatar: ImageView;
    private lateinit var userName:TextView;
    lateinit var shareText:TextView;

    /**
     * 绑定视图
     */
    fun bindData(view: GiftShareDialog.ShareView?,qrUrl:String?){
        userAvatar=findViewById(R.id.iv_user_avatar)
        shareLayout=findViewById(R.id.rl_share_layout)
        teacherAvatar=findViewById(R.id.iv_teacher_avatar)
        shareText=findViewById(R.id.tv_share)
        userName=findViewById(R.id.tv_user_name)
        // The overtake invitation replaces the layout's default text only when StudentPrefs says
        // so. Hiding shareText further down still wins when sharing is disabled.
        if (StudentPrefs.isOvertakeShare()){
            shareText.text="邀请好友参与超车计划"
        }
        userName.text="我是"+ UserPrefs.getNickname()
        // The QR URL is loaded into the view found as iv_teacher_avatar.
        ImageLoader.load(qrUrl,teacherAvatar)
        val avatar = UserPrefs.getAvatar()
        ImageLoader.load(avatar,userAvatar)
        if (!AppConfig.shareEnabled) {
            shareText.visibility = View.GONE
        }
    }
    /**
     * 分享弹框
     */
    private var shareDialog:GiftShareDialog?=null;
    /**
     * The first call builds the dialog and attaches it to the given activity. Later calls only
     * show the same instance again, even if a different activity is passed.
     */
    fun showDialog(activity: SharePromiseActivity){
        if (shareDialog==null) {
            shareDialog= GiftShareDialog(context,true,false);
            shareDialog!!.attach(activity)
        }
        shareDialog!!.show()
    }
}
