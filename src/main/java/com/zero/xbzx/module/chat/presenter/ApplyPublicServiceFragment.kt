/*
 * Collects a public-service application form (name, school, grade, located city, address and award
 * photos), uploads the photos one at a time, then submits the application through the presenter.
 * Photo picks arrive in onActivityResult and go to the view delegate's adapter. The locate button
 * starts ChatLocationManager, and two EventBus listeners write the result back into
 * viewDelegate.city; they are registered in initData and unregistered in onDestroyView. On submit,
 * onClick validates the fields, submitApplication compares the upload cache selectedImagePaths
 * with the adapter's files, and uploadImages drains the remaining files recursively before
 * building the Assistantship with the target read from the hosting activity.
 */
package com.zero.xbzx.module.chat.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import com.baidu.location.BDLocation
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.common.event.EventListener
import com.zero.xbzx.common.mvp.AppBaseFragment
import com.zero.xbzx.common.upload.UploadManager
import com.zero.xbzx.common.utils.ClickUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.view.ApplyPublicServiceStep2View
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.location.ChatLocationManager
import com.zero.xbzx.module.teacher.ApplyPublicServicePresenter
import kotlinx.android.synthetic.main.fragment_apply_public_service.*
import java.io.File

class ApplyPublicServiceFragment : AppBaseFragment<ApplyPublicServiceStep2View, ApplyPublicServicePresenter>(), View.OnClickListener {
    /**
     * Keys are local absolute paths and values are the URLs returned by the upload; the map is
     * kept across submit attempts, so a retry after a failed upload only re-sends files not yet in
     * it.
     */
    private val selectedImagePaths = mutableMapOf<String, String>()//已经上传到服务器成功的照片
    /**
     * Set from the "id" argument in onCreate, empty when absent, and copied into each
     * Assistantship built here.
     */
    private var sponsorId = ""

    override fun getViewClass(): Class<ApplyPublicServiceStep2View> {
        return ApplyPublicServiceStep2View::class.java
    }

    override fun createPresenter(): ApplyPublicServicePresenter {
        return ApplyPublicServicePresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two picker request codes are handled; 666 differs from 233 only in that the
        // current images are first trimmed to the returned selection.
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            if (IntentUtils.isValid(data)) {
                // A single "photo_path" extra adds one image; otherwise the "SELECTED_PHOTOS" list
                // replaces the shown set, and an absent or empty list clears it.
                if (data!!.hasExtra("photo_path")) {
                    val imagePath = data.getStringExtra("photo_path")!!
                    viewDelegate.addImagePath(imagePath)
                } else {
                    val selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    if (!selectedPhotos.isNullOrEmpty()) {
                        if (requestCode == 666) {
                            //删除不再选择图片路径集合中的图片
                            viewDelegate.retainSelectedPhotos(selectedPhotos)
                        }
                        viewDelegate.updateImages(selectedPhotos)
                    } else {
                        viewDelegate.updateImages(mutableListOf())
                    }
                }
            }
        }
    }

    /**
     * Unregisters the same listener instances that initData registered, so location events stop
     * touching this fragment's views once they are gone.
     */
    override fun onDestroyView() {
        EventBus.getInstance().unregister(locationListener)
        EventBus.getInstance().unregister(locationFailListener)
        super.onDestroyView()
    }

    override fun initData() {
        EventBus.getInstance().register(locationListener)
        EventBus.getInstance().register(locationFailListener)
        viewDelegate.setupView()
        IntentUtils.setClickListeners(this, submitTv, gradeEdit, getAddressIv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sponsorId = arguments?.getString("id") ?: ""
    }

    /**
     * Runs only after onClick has validated the form and shown the loading indicator.
     */
    private fun submitApplication() {
        val currentImages = viewDelegate.photoAdapter.items
        if (currentImages.isNullOrEmpty()) return
        val imagesMap: MutableList<File> = viewDelegate.photoAdapter.files
        // Drops cached uploads whose local file is no longer in the adapter: for each key the
        // inner scan leaves through return@loop on a match, and the key is removed only when the
        // scan reaches the last file without one. Example: cache {/a, /c} and files [/a, /b] leave
        // /a and remove /c.
        if (selectedImagePaths.isNotEmpty()) {
            val iterator = selectedImagePaths.keys.iterator()
            while (iterator.hasNext()) {
                val it = iterator.next()
                run loop@{
                    imagesMap.forEachIndexed { index, file ->
                        if (file.absolutePath == it) {
                            return@loop
                        } else {
                            if (index == imagesMap.lastIndex) {
                                iterator.remove()
                            }
                        }
                    }
                }
            }
        }
        // Only files without a cached URL are queued; with the example above, needUploadImgs is
        // [/b].
        val needUploadImgs: MutableList<File> = mutableListOf()
        imagesMap.forEach {
            if (!selectedImagePaths.keys.contains(it.absolutePath)) {
                needUploadImgs.add(it)
            }
        }
        uploadImages(needUploadImgs)
    }

    /**
     * Consumes imgs front to back: each successful upload records its URL and calls this method
     * again with the shorter list, so uploads run strictly one after another, and the call with an
     * empty list builds and submits the application.
     */
    private fun uploadImages(imgs: MutableList<File>) {
        if (imgs.isEmpty()) {
            val assistantship = createAssistantship()
            val activity = activity
            // The target is required only when the host is ApplyPublicServiceActivity; a blank
            // target hides the loading and stops, while the URLs already uploaded stay cached.
            if (activity is ApplyPublicServiceActivity) {
                val target = activity.getTargetText()
                if (target.isNullOrBlank()) {
                    viewDelegate.hideLoading()
                    viewDelegate.showToast("请输入学习目标")
                    return
                }
                assistantship.target = target
            }
            // Replaces the local paths set by createAssistantship with the server URLs in map
            // order; values [u1, u2] give "u1,u2".
            var urls = ""
            selectedImagePaths.values.forEachIndexed { index, s ->
                val oc = if (index == selectedImagePaths.values.size - 1) s else "$s,"
                urls += oc
            }
            assistantship.imgUrls = urls
            presenter.submitApplication(assistantship)
            return
        }
        val upload = imgs.removeAt(0)
        UploadManager.getInstance().upload(listOf(upload), object : UploadManager.ArtsUploadCallback {
            // A failure ends the chain, and files uploaded earlier in this pass remain in
            // selectedImagePaths.
            override fun onFailure(throwable: Throwable) {
                viewDelegate.hideLoading()
                viewDelegate.showToast("图片上传失败")
            }

            override fun onSuccess(pictures: List<String>?) {
                // A null or empty result records nothing for this file, yet the chain continues,
                // so that file is queued again on the next submit.
                if (!pictures.isNullOrEmpty()) {
                    selectedImagePaths[upload.absolutePath] = pictures[0]
                }
                uploadImages(imgs)
            }
        })
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick()) return
        when (v) {
            gradeEdit -> {
                viewDelegate.showEducationDialog()
            }
            // Checks run in this order and the first failing one shows its toast and returns, so
            // loading is shown only when every check passes.
            submitTv -> {
                val name = nameEdit.text
                if (name.isNullOrBlank()) {
                    viewDelegate.showToast("请输入真实姓名")
                    return
                }
                val school = schoolEdit.text
                if (school.isNullOrBlank()) {
                    viewDelegate.showToast("请输入所在学校名称")
                    return
                }
                if (gradeEdit.text.isNullOrBlank()) {
                    viewDelegate.showToast("请选择年级")
                    return
                }
                // city is cleared whenever locating restarts, so submit stays blocked until a
                // location_complete event fills it.
                if (viewDelegate.city.isNullOrBlank()) {
                    viewDelegate.showToast("未定位到您的位置")
                    return
                }
                val address = addressEdit.text
                if (address.isNullOrBlank()) {
                    viewDelegate.showToast("请输入详细地址")
                    return
                }
                // At least two entries in selectedImages are needed to go on.
                if (viewDelegate.selectedImages.size <= 1) {
                    viewDelegate.showToast("请上传奖状或证书")
                    return
                }
                viewDelegate.showLoading("提交中...")
                submitApplication()
            }
            getAddressIv -> {
                // The button stays disabled and animated until one of the two location listeners
                // clears the animation and enables it again.
                viewDelegate.city = ""
                addressTv.text = "详情地址：获取中..."
                addressEdit.setText("")
                ChatLocationManager.getInstance().startLocation()
                getAddressIv.clearAnimation()
                getAddressIv.startAnimation(AnimationUtils.loadAnimation(App.instance().context, R.anim.start_location_animation))
                getAddressIv.isEnabled = false
            }
        }
    }

    /**
     * Builds the request from the current form; imgUrls here joins the adapter files' local
     * absolute paths, so /a.jpg and /b.jpg become "/a.jpg,/b.jpg". Education comes from
     * viewDelegate.userInfo, not from the grade field's text.
     */
    fun createAssistantship(): Assistantship {
        val assistantship = Assistantship()
        assistantship.city = viewDelegate.city
        assistantship.address = addressEdit.text.toString().trim()
        assistantship.nickname = nameEdit.text.toString()
        assistantship.school = schoolEdit.text.toString()
        assistantship.education = viewDelegate.userInfo?.education ?: ""
        assistantship.reason = indexEdit.text.toString().trim()
        assistantship.username = UserPrefs.getUsername()
        assistantship.avatar = UserPrefs.getAvatar()
        assistantship.sponsorId = sponsorId
        val images = viewDelegate.photoAdapter.files.size
        var selectedImages = ""
        viewDelegate.photoAdapter.files.forEachIndexed { index, file ->
            val addStr = if (index == images - 1) file.absolutePath
            else file.absolutePath + ","
            selectedImages += addStr
        }
        assistantship.imgUrls = selectedImages
        return assistantship
    }

    private val locationListener = object : EventListener {
        @SuppressLint("SetTextI18n")
        override fun onEvent(event: BusEvent?) {
            getAddressIv.clearAnimation()
            getAddressIv.isEnabled = true
            // Only a BDLocation in params[0] updates city; any other payload just restores the
            // button and leaves city blank.
            if (event != null && IntentUtils.isValid(event.params) && event.params[0] is BDLocation) {
                val location = event.params[0] as BDLocation
                // Province, city and district are joined with single spaces, and the same string
                // is shown in addressTv.
                viewDelegate.city = "${location.province} ${location.city} ${location.district}"
                addressTv.text = "详情地址：${viewDelegate.city}"
            }
        }

        override fun eventName(): String {
            return "location_complete"
        }
    }

    private val locationFailListener = object : EventListener {
        override fun onEvent(event: BusEvent) {
            getAddressIv.clearAnimation()
            getAddressIv.isEnabled = true
            addressTv.text = "详情地址：获取位置失败"
        }

        override fun eventName(): String {
            return "location_fail"
        }
    }
}
