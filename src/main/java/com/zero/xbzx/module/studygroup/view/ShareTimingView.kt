/*
 * Drives a share screen for a timing-room session. bindViews assigns every view and fills in the
 * room's time span and QR image, then loadImages collects up to three cached background pictures.
 * showImageAt steps through those pictures through the shared index and imageFiles, and matches
 * text colours and the back/next arrows to the current one. saveBitmapWithPermission checks
 * storage permission before saveBitmap writes and compresses the picture, and SaveImageCallback
 * registers the result with the media store. bindViews must run first, because the other methods
 * use the lateinit views it assigns.
 */
package com.zero.xbzx.module.studygroup.view

import android.Manifest
import android.graphics.Bitmap
import android.os.Build
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zero.xbzx.App
import com.zero.xbzx.R
import com.zero.xbzx.api.studygroup.bean.TimingRoom
import com.zero.xbzx.common.mvp.base.BaseMvpView
import com.zero.xbzx.common.mvp.permission.PermissionCallback
import com.zero.xbzx.common.mvp.permission.PermissionUtils
import com.zero.xbzx.common.mvp.presenter.PresenterActivity
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.utils.CacheUtils
import com.zero.xbzx.common.utils.DateUtils
import com.zero.xbzx.common.utils.ImageUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.StorageUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.download.FileResultCallback
import com.zero.xbzx.download.ImageCompressor
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.util.IntentUtils
import com.zero.xbzx.module.money.dialog.GiftShareDialog
import com.zero.xbzx.module.studygroup.timing.TimingAlarm
import com.zero.xbzx.module.studygroup.presenter.ShareTimingActivity
import java.io.File
import java.util.ArrayList
import java.util.Random

class ShareTimingView : BaseMvpView(){

    override fun getLayoutId():Int{
        return R.layout.activity_share_timing;
    }

    private lateinit var bgImage:ImageView;
    private lateinit var shareButton:TextView;
    private lateinit var timeText:TextView;
    lateinit var reShareLayout:RelativeLayout;
    private lateinit var qrImage:ImageView;
    private lateinit var backButton:ImageView;
    private lateinit var bottomDescText:TextView;
    private lateinit var nextButton:ImageView;
    lateinit var shareLayout:RelativeLayout;
    private lateinit var overtakeLayout: LinearLayout;
    private lateinit var firstText:TextView;
    private lateinit var secondText:TextView;
    private lateinit var thirdText:TextView;
    private lateinit var shareGroupText:TextView;
    /**
     * titleText and count stay null until setTitleAndCount. showImageAt recolours the three
     * overtake texts only when both are set.
     */
    private var titleText:String?=null;
    private var count:Int?=null;
    lateinit var slideView:View;

    fun loadImages() {
        val fileNames = CacheUtils.getList("group_shares_picture", String::class.java) ?: ArrayList();

        val random = Random()
        val indices = ArrayList<Int>()
        // 随机选取最多三张不重复的图片
        var i = 0
        // Bounding i by fileNames.size keeps the loop finite: with two names only two distinct
        // indices exist, so it stops at i = 2. A name whose cached file is missing still advances
        // i, so fewer than three pictures may be collected.
        while (i < 3 && i < fileNames.size) {
            val nextInt = random.nextInt(fileNames.size);
            if (indices.contains(nextInt)) {
                continue
            }
            indices.add(nextInt)
            val url = fileNames[nextInt];
            // Derives the cache name from the URL. For .../pics/abc.png the last segment is
            // abc.png and dropping the extension gives abc. The file looked up is abc plus
            // TimingAlarm.fileSuffix inside TimingAlarm.imageCachePath.
            val index = url.lastIndexOf("/") + 1;
            var fileName = url.substring(index);
            fileName = fileName.substringBeforeLast(".");
            val imageFile =
                File(TimingAlarm.imageCachePath, fileName + TimingAlarm.fileSuffix)
            if (imageFile.exists()) {
                imageFiles.add(imageFile);
            }
            i++
        }
        // With add false and index at 0, showImageAt keeps index 0 and displays the first
        // collected picture. It returns early when no picture was found.
        showImageAt(false,context)
    }

    private var index = 0;
    private val imageFiles=ArrayList<File>();

    /**
     * 绑定时间
     */
    fun bindRoomTime(room: TimingRoom?){
        // A null room leaves timeText unchanged, and a null duration or createTime counts as 0.
        // The duration is floored by 60, and the end is the start plus that result times 60,000.
        // For example, duration 1830 gives 30, so end = createTime + 1,800,000 and the remaining
        // 30 are dropped.
        if (room != null) {
            val duration= room.duration
            val roomDuration=(duration?:0)/60
            val sb=StringBuilder()
            sb.append(roomDuration).append("min").append("         ");
            val createTime= room.createTime
            sb.append(DateUtils.format(createTime?:0)).append(" - ");
            val endTime=(createTime ?:0L)+roomDuration*60*1000;
            sb.append(DateUtils.format(endTime));
            timeText.text=sb.toString()
        }
    }


    /**
     * Must run before bindRoomTime, setTitleAndCount and showImageAt, because it assigns the
     * lateinit views they use.
     */
    fun bindViews(shareView: GiftShareDialog.ShareView?,room:TimingRoom?) {
        bgImage=findViewById(R.id.iv_bg);
        val saveText=  findViewById<TextView>(R.id.tv_save);
        shareButton=findViewById(R.id.tv_share);
        timeText=findViewById(R.id.tv_time);
        reShareLayout=findViewById(R.id.re_share);
        qrImage=findViewById(R.id.iv_qr);
        backButton=findViewById(R.id.iv_back);
        bottomDescText=findViewById(R.id.tv_bottom_de);
        nextButton=findViewById(R.id.iv_next);
        val buttonLayout = findViewById<LinearLayout>(R.id.ly_btn_layout);
        shareLayout=findViewById(R.id.rl_share_layout);
        overtakeLayout=findViewById(R.id.li_overtake);
        shareGroupText=findViewById(R.id.tv_share_group);
        firstText=findViewById(R.id.tv_01);
        secondText=findViewById(R.id.tv_02);
        thirdText=findViewById(R.id.tv_03);
        slideView=findViewById(R.id.share_timing_slide);
        if (IntentUtils.isNotNull(room)){
            this.bindRoomTime(room);
        }
        if (AppConfig.isTeacherApp()) {
            qrImage.setImageResource(R.drawable.img_qcode_teacher)
        } else {
            qrImage.setImageResource(R.drawable.img_qcode_student);
        }
        if (!AppConfig.shareEnabled) {
            findViewById<View>(R.id.shareLine).visibility = View.GONE;
            shareButton.visibility = View.GONE
        }
    }
    /**
     * 保存分享出去的图片
     */
    fun saveBitmap(bitmap:Bitmap?) {
        if (IntentUtils.isNull(bitmap)){
             return
        }
        // The bitmap is first written to a fixed temp file, so each save overwrites the previous
        // one. The compressor then produces the file added to the gallery, and SaveImageCallback
        // deletes this temp file on success.
        val file = File(AppConfig.tempDirectory(), "share_time.temp");
        ImageUtils.saveBitmap(bitmap, file);
        if (file.exists()) {
            val path: String?;
            if (StorageUtils.useCameraDir()) {
                path = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/";
            } else if (StorageUtils.useAltCameraDir()) {
                path = Environment.getExternalStorageDirectory().path + "/DCIM/Camera/";
            } else {
                path = Environment.getExternalStorageDirectory().path + "/DCIM/";
            }
            ImageCompressor.compress(file, callback = SaveImageCallback(file));
        }
    }
    fun saveBitmapWithPermission(bitmap1:Bitmap?){
        // When both storage permissions are already granted, the save runs at once. Otherwise the
        // request goes through the top activity, and if that activity is not a PresenterActivity
        // the save is silently skipped.
        if (PermissionUtils.hasPermissions(
                App.instance().context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ){
            this.saveBitmap(bitmap1)
        }else{
            val activity = ActivityStack.getInstance().topActivity
            if (activity is PresenterActivity){
                activity.requestPermission(
                    "保存图片到相册需要文件读写权限，是否申请开通？",
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    object : PermissionCallback {
                        override fun onGetPermission() {
                            this@ShareTimingView.saveBitmap(bitmap1)
                        }
                        override fun onPermissionDenied() {
                            Toast.makeText(
                                App.instance().context,
                                "拒绝了文件读写权限",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                )
            }
        }
    }
    /**
     * Needs bindViews first. It replaces the room time in timeText with the title and puts the
     * count in the middle text. Any showImageAt call after this includes the three overtake texts
     * in its recolouring.
     */
    fun setTitleAndCount(titles: String, count: Int) {
        this.titleText = titles
        this.count = count
        this.overtakeLayout.visibility = View.VISIBLE;
        this.timeText.text = titleText
        this.secondText.text = this.count.toString()
    }
    /**
     * Created on the first showDialog call and reused after that. Outside code can read it but
     * cannot replace it.
     */
    var shareDialog:GiftShareDialog? = null
        private set
    fun showDialog(activity:ShareTimingActivity){
        // Only the first call builds the dialog, marks it as a timing share and attaches it to the
        // activity. Later calls just show it again.
        if (shareDialog==null){
            shareDialog= GiftShareDialog(context,true,false);
            shareDialog!!.setTimingShare(true);
            if (this.count==null){
                val title = this.titleText
            }
            shareDialog!!.attach(activity)
        }
        shareDialog!!.show()
    }


    /**
     * add true moves one picture forward and add false moves one back, each clamped at the ends.
     * For example, with three pictures and index 2, add true leaves index at 2. The context is
     * used both for Glide and for colour lookups.
     */
    fun showImageAt(add:Boolean, shareTimingActivity:Context){
        if (add&&index < imageFiles.size - 1) {
            ++index;
        }else if (!add && index > 0) {
            --index;
        }
        // The index step runs before this check. With no pictures, index stays 0 and nothing is
        // loaded or recoloured.
        if (imageFiles.isEmpty()) {
            return
        }
        // Glide loads the file asynchronously. The background changes only when onResourceReady
        // fires, after the text colours below are already set.
        Glide.with(shareTimingActivity)
            .asBitmap()
            .load(imageFiles[index])
            .into(object : SimpleTarget<Bitmap>() {
                /**
                 * The method that will be called when the resource load has finished.
                 *
                 * @param resource the loaded resource.
                 */
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    bgImage.setImageBitmap(resource);
                }

            });
        // Colours are reset to white for every picture, so black text set for an earlier picture
        // does not carry over.
        if (IntentUtils.isNotNull(titleText)&&IntentUtils.isNotNull(count)){
            firstText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
            secondText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
            thirdText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
        }
        shareGroupText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
        timeText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
        bottomDescText.setTextColor(shareTimingActivity.resources.getColor(R.color.white));
        // A picture whose path has a 'w' just before its final dot gets black text instead. For
        // /cache/abcw.jpg, the one-character substring before the last '.' is 'w', so every
        // recoloured text turns black. The fileSuffixIndex > 0 check keeps substring from starting
        // at -1.
        if (imageFiles[index].toString().length >= 6) {
            val fileName = imageFiles[index].toString();
            if (fileName.contains(".")){
                val fileSuffixIndex =  fileName.lastIndexOf(".");
                if (fileSuffixIndex > 0) {
                    val substring = fileName.substring(fileSuffixIndex - 1, fileSuffixIndex);
                    if ("w" == substring) {
                        if (IntentUtils.isNotNull(titleText)&&IntentUtils.isNotNull(count)){
                            firstText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                            secondText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                            thirdText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                        }
                        shareGroupText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                        timeText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                        bottomDescText.setTextColor(shareTimingActivity.resources.getColor(R.color.black))
                    }
                }
            }
        }
        // Button visibility follows the position within the images loadImages collected.
        backButton.visibility = if (index > 0) View.VISIBLE else View.GONE
        nextButton.visibility = if (index < imageFiles.size - 1) View.VISIBLE else View.GONE
    }






    /**
     * 保存图片回调
     */
    class SaveImageCallback(private val sourceFile:File) :FileResultCallback{

        /**
         * 失败
         *
         * @param e 异常
         */
        override fun onFail(e: Exception) {
            // Both onFail and onSuccess dismiss the loading indicator that onStart showed.
            LoadingUtils.dismiss();
            ToastUtils.show("保存失败");
        }

        /**
         * 成功
         *
         * @param file 文件
         */
        override fun onSuccess(file: File) {
            // 删除源文件
            sourceFile.delete();
            LoadingUtils.dismiss();
            // From API 29 on, a MediaStore row pointing at the compressed file's path is inserted
            // directly. Older versions use insertImage with the file name as the title. The scan
            // broadcast after this is sent on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.absolutePath);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                App.instance().context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                MediaStore.Images.Media.insertImage(
                App.instance().context.contentResolver, file.absolutePath,
                    file.name, null
                );
            }

            App.instance().context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.absolutePath)
            ));
            ToastUtils.show("已保存到相册");
        }
        /**
         * 开始
         */
        override fun onStart() {
            LoadingUtils.show("");
        }
    }
}
