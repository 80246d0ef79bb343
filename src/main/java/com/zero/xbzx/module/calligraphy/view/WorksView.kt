/*
 * Manages the works-upload screen for WorksActivity: a three-column grid of up to three image
 * paths, a video slot, and the hand-off to the result screen. The grid is backed by selImageList,
 * which keeps the placeholder string "1" as its last entry. Each method that adds a path inserts
 * it before that entry, and each method that reads paths copies every entry except the last.
 * initPhotoGrid must run first, because selImageList and mPhotoAdapter are lateinit and any other
 * method that touches them throws until it has run.
 */
package com.zero.xbzx.module.calligraphy.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.calligraphy.model.CalligraphyInfo
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.ImageLoader
import com.zero.xbzx.common.mvp.base.BasePresenter2
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyResultActivity
import com.zero.xbzx.module.calligraphy.presenter.CalligraphyUserInfoActivity
import com.zero.xbzx.module.calligraphy.presenter.WorksActivity
import com.zero.xbzx.module.chat.dragadapter.MyItemTouchHelperCallback
import com.zero.xbzx.module.chat.dragadapter.SendImageAdapter
import com.zero.xbzx.module.studygroup.presenter.OvertakePosterActivity
import com.zero.xbzx.ui.photopicker.PhotoPicker
import com.zero.xbzx.ui.photopicker.PhotoPreview

class WorksView : BasePresenter2<WorksActivity>() {

    /**
     * Scratch list shared by preview and picking. It is cleared and refilled on each call, then
     * handed to the preview or picker builder.
     */
    private val photoPaths = ArrayList<String>()

    /**
     * Image paths followed by the trailing "1" entry, so two photos are held as [a, b, "1"].
     */
    lateinit var selImageList: MutableList<String>

    lateinit var mPhotoAdapter: SendImageAdapter

    /**
     * 预览图片
     */
    private fun previewPhoto(position: Int) {
        photoPaths.clear()

        val dataSource = mPhotoAdapter.items
        // Stops one short of the end so the "1" entry is not previewed. With [a, b, "1"] this
        // copies a and b, and position then indexes into that copy.
        for (i in 0 until dataSource.size - 1) {
            photoPaths.add(dataSource[i])
        }
        PhotoPreview
            .builder()
            .setPhotos(photoPaths)
            .setCurrentItem(position)
            .setShowDeleteButton(true)
            .start(activity)
    }

    /**
     * 选择图片
     */
    private fun pickPhotos() {

        // 已选图片
        photoPaths.clear()
        mPhotoAdapter.items.let {
            for (i in 0 until it.size - 1) {
                photoPaths.add(it[i])
            }
        }

        val mContext: Context = App.instance().context
        val needCheckPermissions: Array<String> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // The picker opens directly only when all three permissions are already granted. If any
        // one is missing, the whole set is requested.
        var hasAllPermission = PermissionUtils.hasPermissions(mContext, needCheckPermissions[0], needCheckPermissions[1], needCheckPermissions[2])

        //先判断有没有权限 ，没有就在这里进行权限的申请
        if (hasAllPermission) {
            // The limit of 3 matches the adapter's max count, and the current paths are passed in
            // as already selected.
            PhotoPicker
                .builder()
                .setPhotoCount(3)
                .setShowCamera(true)
                .setSelected(photoPaths)
                .start(activity)

        } else {
            // The picker opens only from onGetPermission. A denial just shows a toast and leaves
            // the grid unchanged.
            activity?.requestPermission("获取相册需要申请开通系统拍照权限，是否申请开通？", needCheckPermissions,object : PermissionCallback {
                override fun onGetPermission() {
                    PhotoPicker
                        .builder()
                        .setPhotoCount(3)
                        .setShowCamera(true)
                        .setSelected(photoPaths)
                        .start(activity)
                }

                override fun onPermissionDenied() {
                    Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
                }
            })
        }

    }

    /**
     * Returns the video slot to its empty state: the add icon shows, the preview and close button
     * hide, and the activity's video path is set to null.
     */
    fun hideVideo(){
        val videoIv = activity.findViewById<ImageView>(R.id.videoIv)
        videoIv.visibility = View.VISIBLE

        val videoContentIv = activity.findViewById<ImageView>(R.id.videoContentIv)
        val closeIv = activity.findViewById<ImageView>(R.id.closeIv)
        closeIv.visibility = View.GONE
        videoContentIv.visibility = View.GONE

        activity.setVideoPath(null)
    }

    /**
     * 更新作业图片
     */
    fun updatePhotos(data: List<String>) {
        // Rebuilds the list from data. After the clear and the "1" entry, size-1 is 0, so data
        // lands ahead of the placeholder: data [a, b] gives [a, b, "1"].
        selImageList.clear()
        selImageList.add("1")
        if(selImageList.isNotEmpty()){
            selImageList.addAll(selImageList.size-1,data)   // 添加到第一位
        }else{
            selImageList.addAll(data)                         // 添加到起始位置
        }
        mPhotoAdapter.items = selImageList
        // Redraws the whole grid, since every row may have changed.
        mPhotoAdapter.notifyDataSetChanged()
    }

    /**
     * 更新视频
     */
    fun showVideo(videoUrl: String) {
        // Mirrors hideVideo: the add icon hides, the close button and preview show, and the image
        // is loaded from videoUrl. The activity's video path is not set here.
        val videoIv = activity.findViewById<ImageView>(R.id.videoIv)
        videoIv.visibility = View.GONE

        val closeIv = activity.findViewById<ImageView>(R.id.closeIv)
        closeIv.visibility = View.VISIBLE

        val videoContentIv = activity.findViewById<ImageView>(R.id.videoContentIv)
        videoContentIv.visibility = View.VISIBLE
        ImageLoader.load(videoUrl,videoContentIv)
    }

    /**
     * 去显示结果页面
     */
    fun goToResult(calligraphyInfo: CalligraphyInfo){
        // Unlike the user-info screen, this always opens CalligraphyResultActivity. It then
        // finishes this screen and the three earlier flow screens.
        activity?.let {
            val intent = Intent(it.applicationContext, CalligraphyResultActivity::class.java)
            IntentUtils.putExtras(intent, "info" to calligraphyInfo)
            it.startActivity(intent)
        }

        activity?.finish()

        ActivityStack.getInstance().finishActivity(OvertakePosterActivity::class.java)
        ActivityStack.getInstance().finishActivity(CalligraphyActivity::class.java)
        ActivityStack.getInstance().finishActivity(CalligraphyUserInfoActivity::class.java)
    }

    /**
     * 添加选取的照片
     */
    fun addPhoto(path: String){
        // Inserts at size-1, just before the trailing "1": [a, "1"] plus b becomes [a, b, "1"].
        selImageList.add(selImageList.size-1,path)
        mPhotoAdapter.notifyDataSetChanged()
    }

    /**
     * 移除照片
     */
    fun removePhoto(position: Int) {
        // Out-of-range positions are ignored. notifyItemRemoved updates only that row instead of
        // redrawing the grid.
        if (position < 0 || position >= selImageList.size) return
        mPhotoAdapter.items.removeAt(position)
        mPhotoAdapter.notifyItemRemoved(position)
    }

    /**
     * 初始化图片选择
     */
    fun initPhotoGrid() {
        if (IntentUtils.isActivityInvalid(activity)) return

        selImageList = ArrayList<String>()

        // The grid starts with only the "1" entry, so an empty selection still shows one item.
        selImageList.add("1")

        mPhotoAdapter = SendImageAdapter(App.instance().context, selImageList)
        // The max count of 3 matches the picker limit in pickPhotos.
        mPhotoAdapter.setMaxCount(3)
        mPhotoAdapter.setOnClickListener(object : SendImageAdapter.OnItemChildClickListener {
            override fun onItemChildClick(view: View?, position: Int) {
                // Clicks are routed by child view id: delete removes, the photo previews, and plus
                // opens the picker. Any other id is ignored.
                when (view?.id) {
                    R.id.photoDeleteIv -> {
                        removePhoto(position)
                    }
                    R.id.photoIv -> {
                        previewPhoto(position)
                    }
                    R.id.plusIv -> {
                        pickPhotos()
                    }
                }
            }
        })

        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(App.instance().context, 3)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mPhotoAdapter

        // Touch handling from MyItemTouchHelperCallback is attached over the same adapter. The
        // anonymous subclass adds no overrides.
        ItemTouchHelper(object : MyItemTouchHelperCallback(mPhotoAdapter) {
        }).attachToRecyclerView(recyclerView)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calligraphy_works
    }
}
