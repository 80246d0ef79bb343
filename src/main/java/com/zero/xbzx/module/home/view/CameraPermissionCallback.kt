/*
 * Handles the result of a camera permission request. When the permission is granted, it opens
 * SelectPicActivity from the given activity in ordinary camera mode. When it is denied, it shows a
 * short toast. HomeWorkTabsPresenter.openCamera hands an instance to requestPermission if the
 * permissions are not yet held.
 */
package com.zero.xbzx.module.home.view

import android.content.Intent
import android.widget.Toast
import com.zero.xbzx.App
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.module.question.presenter.SelectPicActivity

/**
 * 函数名称：CameraPermissionCallback
 * 功能描述：拍照权限申请结果回调
 *
 */
class CameraPermissionCallback(
        private val activity: BaseActivity<*, *>
) : PermissionCallback {
    override fun onGetPermission() {
        val app = App.instance()
        val intent = Intent(app.context, SelectPicActivity::class.java)
        // These extras match those in HomeWorkTabsPresenter.openCamera, so the picker opens the
        // same way whether the permission was just granted or already held.
        intent.putExtra("enterType", 0)
        intent.putExtra("is_ordinary_camera", true)
        intent.putExtra("question_entrance", 2)
        activity.startActivity(intent)
    }

    override fun onPermissionDenied() {
        val app = App.instance()
        Toast.makeText(app.context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
    }
}
