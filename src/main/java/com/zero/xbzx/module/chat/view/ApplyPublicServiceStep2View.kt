/*
 * Presenter for a fragment that shows a form for applying to a public service, with a grid of up
 * to three photos. setupView must run first: it creates the shared selectedImages list and
 * photoAdapter, and fills the form from the hosting activity's Assistantship. The photo list
 * always ends with the placeholder "1", so every insert goes at size - 1 and every scan stops
 * before the last entry. Paths added with addImagePath are tracked in selectedPaths. pickPhotos,
 * updateImages and retainSelectedPhotos keep that set matched with the grid, so the picker only
 * handles the remaining slots.
 */
package com.zero.xbzx.module.chat.view

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zero.hyzx.student.R
import com.zero.xbzx.App
import com.zero.xbzx.api.chat.model.Assistantship
import com.zero.xbzx.api.user.model.enums.Grade
import com.zero.xbzx.common.mvp.BaseActivity
import com.zero.xbzx.common.mvp.base.BasePresenter
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.chat.dragadapter.MyItemTouchHelperCallback
import com.zero.xbzx.module.chat.dragadapter.SendImageAdapter
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceActivity
import com.zero.xbzx.module.chat.presenter.ApplyPublicServiceFragment
import com.zero.xbzx.module.login.model.UserInfo
import com.zero.xbzx.module.login.model.UserPrefs
import com.zero.xbzx.module.location.ChatLocationManager
import com.zero.xbzx.module.usercenter.presenter.EducationDialog
import com.zero.xbzx.ui.photopicker.PhotoPicker
import com.zero.xbzx.ui.photopicker.PhotoPreview
import com.zero.xbzx.widget.CommIndexEditText
import java.util.HashSet
import java.util.LinkedHashSet

class ApplyPublicServiceStep2View : BasePresenter<ApplyPublicServiceFragment>(),
        SendImageAdapter.OnItemChildClickListener {
    
    /**
     * Adapter for the photo grid; it is lateinit and set only by setupView, so any photo method
     * called before then throws UninitializedPropertyAccessException.
     */
    lateinit var photoAdapter: SendImageAdapter
    
    /**
     * Backing list of photoAdapter, shared by reference, so changing it here changes what the
     * adapter shows once it is notified.
     */
    lateinit var selectedImages: MutableList<String>
    
    /**
     * Paths added through addImagePath. The LinkedHashSet keeps them in insertion order, which
     * updateImages relies on when it puts them back at the front of the grid.
     */
    private val selectedPaths: MutableSet<String> = LinkedHashSet()
    
    /**
     * Scratch list reused by previewPhoto and pickPhotos; both clear it before filling it.
     */
    private val pickedPhotos = ArrayList<String>()
    
    private var educationDialog: EducationDialog? = null
    /**
     * Never null when built, because a missing saved UserInfo falls back to a fresh instance; the
     * education dialog writes its picks into this object.
     */
    val userInfo: UserInfo? = UserPrefs.getUserInfo() ?: UserInfo()
    
    var city: String? = null

    /**
     * Builds the preview list from every grid entry except the trailing placeholder, so position
     * lines up with the adapter. Nothing opens if the fragment has no activity.
     */
    private fun previewPhoto(position: Int) {
        pickedPhotos.clear()
        val total = photoAdapter.images
        // The last entry is the add-picture placeholder
        var index = 0
        while (index < total.size - 1) {
            val filePath = total[index]
            pickedPhotos.add(filePath)
            index++
        }

        val activity = fragment.activity
        if (activity != null) {
            PhotoPreview.builder()
                .setPhotos(pickedPhotos)
                .setCurrentItem(position)
                .setShowDeleteButton(true)
                .start(activity)
        }
    }
    
    /**
     * Prepares the picker so it handles only the slots that selectedPaths does not hold. For
     * example, images [a, b, "1"] with selectedPaths {a, x} give validSelected {a}, pickedPhotos
     * [b] and a limit of 3 - 1 = 2.
     */
    private fun pickPhotos() {
        val total: List<String> = photoAdapter.images
        pickedPhotos.clear()
        
        val validSelected: MutableSet<String> = HashSet()
        var index = 0
        while (index < total.size - 1) {
            pickedPhotos.add(total[index])
            if (selectedPaths.contains(total[index])) {
                validSelected.add(total[index])
            }
            index++
        }
        
        // Photos from selectedPaths are left out of the picker's pre-selection; they stay counted
        // against the limit instead.
        pickedPhotos.removeAll(selectedPaths)
        
        // Drops tracked paths that are no longer in the grid, such as x in the example above, so
        // they stop using up slots.
        selectedPaths.clear()
        selectedPaths.addAll(validSelected)
        if (PermissionUtils.hasPermissions(
                App.instance().context,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // With the permissions already granted, the picker starts with the fragment as its
            // target.
            PhotoPicker.builder()
                .setPhotoCount(3 - selectedPaths.size)
                .setShowCamera(true)
                .setSelected(pickedPhotos)
                .start(App.instance().context, fragment)
        } else {
            // Without the permissions, a request is made only when the host is a BaseActivity; for
            // any other host, nothing happens.
            val activity = fragment.activity
            if (activity is BaseActivity<*, *>) {
                activity.requestPermission(
                    "获取相册需要申请开通系统拍照权限，是否申请开通？",
                    arrayOf(
                        "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ),
                    object : PermissionCallback {
                        // After the permissions are granted, the picker starts from the activity,
                        // not the fragment, using the counts worked out before the request.
                        override fun onGetPermission() {
                            PhotoPicker.builder()
                                .setPhotoCount(3 - selectedPaths.size)
                                .setShowCamera(true)
                                .setSelected(pickedPhotos)
                                .start(activity)
                        }

                        override fun onPermissionDenied() {
                            Toast.makeText(App.instance().context, "拒绝了获取拍照权限", Toast.LENGTH_SHORT).show()
                        }
                    })
            }
        }
    }
    
    @SuppressLint("SetTextI18n")
    fun setupView() {
        // Returns before the lateinit fields are set, so later photo calls would fail if this
        // exits early.
        if (IntentUtils.isActivityInvalid(fragment)) {
            return
        }
        
        selectedImages = ArrayList()
        // Placeholder entry for the add-picture item
        selectedImages.add("1")
        
        photoAdapter = SendImageAdapter(App.instance().context, selectedImages)
        photoAdapter.setMaxCount(3)
        photoAdapter.setOnClickListener(this)
        
        val imageRecycler: RecyclerView = fragment.requireView().findViewById(R.id.rewardRecycler)
        val layoutManager = GridLayoutManager(App.instance().context, 3)
        imageRecycler.layoutManager = layoutManager
        imageRecycler.setHasFixedSize(true)
        imageRecycler.adapter = photoAdapter
        
        ItemTouchHelper(object : MyItemTouchHelperCallback(photoAdapter) {
            // Removes the swiped path from selectedPaths before the parent callback handles the
            // removal, while the index still points at that entry. Any exception from the lookup
            // is ignored so that super.onSwiped still runs.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                try {
                    val index = viewHolder.adapterPosition
                    selectedPaths.remove(selectedImages[index])
                } catch (e: Exception) {
                }
                super.onSwiped(viewHolder, direction)
            }
        }).attachToRecyclerView(imageRecycler)
        
        // Form prefill happens only when the host is ApplyPublicServiceActivity; other hosts get
        // only the photo grid.
        if (fragment.activity is ApplyPublicServiceActivity) {
            val activity = fragment.activity as ApplyPublicServiceActivity
            val assistantship: Assistantship? = activity.assistantship
            if (IntentUtils.isNotNull(assistantship)) {
                val nameEdit: EditText = fragment.requireView().findViewById(R.id.nameEdit)
                nameEdit.setText(assistantship!!.nickname ?: "")
                
                val schoolEdit: EditText = fragment.requireView().findViewById(R.id.schoolEdit)
                schoolEdit.setText(assistantship.school ?: "")
                
                // The saved education is used when the Assistantship has none.
                val education = Grade.getGradeName(assistantship.education ?: UserPrefs.getEducation())
                if (IntentUtils.isNotNull(education)) {
                    val gradeEdit: TextView = fragment.requireView().findViewById(R.id.gradeEdit)
                    gradeEdit.text = education ?: ""
                }
                
                // With no city, the location manager is released; with a city, the address label
                // and field are filled from the Assistantship.
                if (assistantship.city.isNullOrBlank()) {
                    ChatLocationManager.getInstance().release()
                } else {
                    this.city = assistantship.city
                    val addressTv: TextView = fragment.requireView().findViewById(R.id.addressTv)
                    addressTv.text = "详情地址：$city"
                    
                    val addressEdit: EditText = fragment.requireView().findViewById(R.id.addressEdit)
                    addressEdit.setText(assistantship.address ?: "")
                }
                
                val indexEdit: CommIndexEditText = fragment.requireView().findViewById(R.id.indexEdit)
                indexEdit.editText.setText(assistantship.reason ?: "")
            } else {
                ChatLocationManager.getInstance().release()
                
                val education = Grade.getGradeName(UserPrefs.getEducation())
                if (IntentUtils.isNotNull(education)) {
                    val gradeEdit: TextView = fragment.requireView().findViewById(R.id.gradeEdit)
                    gradeEdit.text = education ?: ""
                }
            }
        }
    }
    
    /**
     * Rebuilds the grid as tracked paths, then the new data, then the placeholder. For example,
     * selectedPaths {a} and data [b, c] give [a, "1"], then an insert at index 1 gives [a, b, c,
     * "1"].
     */
    fun updateImages(data: List<String>) {
        selectedImages.clear()
        selectedImages.addAll(selectedPaths)
        selectedImages.add("1")
        selectedImages.addAll(selectedImages.size - 1, data)
        photoAdapter.notifyDataSetChanged()
    }
    
    /**
     * Creates the dialog lazily and reuses it while it is open. The dismiss listener clears the
     * reference, so the next call builds a new dialog.
     */
    fun showEducationDialog() {
        val context = fragment.context
        if (context != null) {
            if (educationDialog == null) {
                educationDialog = EducationDialog(
                    context,
                    userInfo,
                    object : EducationDialog.GradeSelectListener {
                        override fun onGradeSelected(
                            education: String?,
                            gradeName: String?
                        ) {
                            // userInfo changes only when the chosen education is non-empty and
                            // differs from the current one. The grade label updates only if
                            // Grade.getGrade resolves it.
                            if (!TextUtils.isEmpty(education) &&
                                !TextUtils.equals(
                                    userInfo!!.education,
                                    education
                                )
                            ) {
                                var grade: Grade? = null
                                if (education != null) {
                                    grade = Grade.getGrade(education)
                                }
                                if (education != null) {
                                    userInfo.education = education
                                }
                                if (IntentUtils.isNotNull(grade)) {
                                    userInfo.grade = grade!!.name
                                    val gradeEdit: TextView =
                                        fragment.requireView().findViewById(R.id.gradeEdit)
                                    gradeEdit.text = grade.name
                                }
                            }
                        }
                    },
                    2
                )
            }
            educationDialog!!.show()
            // The dismiss listener is set again on every call, after show.
            educationDialog!!.setOnDismissListener { educationDialog = null }
        }
    }
    
    /**
     * Routes clicks on a grid item's child views: delete removes the entry, the photo opens a
     * preview, and the plus button opens the picker.
     */
    override fun onItemChildClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.photoDeleteIv -> {
                removeImageAt(position)
            }
            
            R.id.photoIv -> {
                previewPhoto(position)
            }
            
            R.id.plusIv -> {
                pickPhotos()
            }
        }
    }
    
    /**
     * Inserts before the placeholder, so [a, "1"] plus b becomes [a, b, "1"], and tracks the path
     * so pickPhotos counts it against the limit.
     */
    fun addImagePath(path: String) {
        selectedPaths.add(path)
        selectedImages.add(selectedImages.size - 1, path)
        photoAdapter.notifyDataSetChanged()
    }
    
    override fun getLayoutId(): Int = R.layout.fragment_apply_public_service
    
    /**
     * Passes the permission request to the host when it is ApplyPublicServiceActivity.
     */
    fun notifyActivity() {
        val activity = fragment.activity
        if (activity is ApplyPublicServiceActivity) {
            activity.requestPermission()
        }
    }
    
    /**
     * Keeps only the tracked paths found in photos, then removes those from photos, which changes
     * the caller's list. The grid list is reduced to the placeholder alone.
     */
    fun retainSelectedPhotos(photos: MutableList<String>) {
        val validSelected: MutableSet<String> = HashSet()

        for (photo in photos) {
            if (selectedPaths.contains(photo)) {
                validSelected.add(photo)
            }
        }

        selectedPaths.clear()
        selectedPaths.addAll(validSelected)

        photos.removeAll(selectedPaths)

        selectedImages.clear()
        selectedImages.add("1")
    }
    
    /**
     * Removes the grid entry and drops the same path from selectedPaths. Removing a path that was
     * never tracked leaves the set unchanged.
     */
    fun removeImageAt(position: Int) {
        selectedPaths.remove(selectedImages.removeAt(position))
        photoAdapter.notifyItemRemoved(position)
    }
}
