/*
 * Captures a View or X5 WebView as a bitmap, saves it in the app cache, compresses it and sends it
 * as an image to WeChat or QQ; it also sends link cards to either client. The public share methods
 * check that the client is installed and then start a capture. Plain views are rendered on an
 * RxJava io thread, and web views go through an X5 snapshot or ScreenShotBuilder. compressAndShare
 * then routes by an internal type tag to the WeChat thumbnail-and-send path or to shareImageToQQ.
 * shareBitmap and thumbData carry state between these steps, and recycleBitmap clears both after a
 * send so the next share captures again.
 */
package com.zero.xbzx.download

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.WebView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.screenshot.builder.ScreenShotBuilder
import com.zero.xbzx.common.screenshot.callback.ScreenShotCallback
import com.zero.xbzx.common.share.ShareManager
import com.zero.xbzx.common.utils.ImageUtils
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.common.utils.CacheDirUtils
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.util.IntentUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * listener is handed to every shareToQQ call made here, so it receives the QQ share results.
 */
class ShareHelper(context: Context, fileName: String?, private val listener: IUiListener?) {
    private var appContext: Context = context.applicationContext
    /**
     * qqScene and wxScene are internal tags, passed as `type` and compared only in
     * compressAndShare; neither value is sent to an SDK.
     */
    private val qqScene = 1
    private val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, AppConfig.getWXAppId())
    private val tencent: Tencent = Tencent.createInstance(AppConfig.getTententId(), context)
    private val shareManager: ShareManager = ShareManager.getInstance(context)
    // Falls back to a default file name when none is given
    private val resultPath = run {
        // The subdirectory is created at construction so saveBitmap and the screenshot builder can
        // write resultPath directly; e.g. a null or blank fileName gives
        // <cache>/share_question_result/share_result.jpg.
        val file = CacheDirUtils.getCacheDir(context, "share_question_result")
        if (!file.exists()) file.mkdirs()
        if (fileName.isNullOrBlank()) {
            file.path + File.separator + "share_result.jpg"
        } else {
            file.path + File.separator + fileName
        }
    }

    /**
     * A non-empty value means a capture already exists, and the capture methods then skip
     * capturing again.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Computed lazily from the file at resultPath and reused until recycleBitmap clears it.
     */
    private var thumbData: ByteArray? = null
    /**
     * Runs on the main thread after a plain-view capture and before compression, or alone when a
     * bitmap is already held.
     */
    private var callback: (() -> Unit)? = null

    private val wxScene: Int = 2

    fun shareViewToWeChatTimeline(view: View) {
        if (shareManager.isWeChatInstalled(appContext)) {
            // The last argument becomes the WeChat request scene unchanged: the timeline methods
            // pass 1 and the session methods pass 0.
            captureViewAndShare(view, this.wxScene, 1)
        } else {
            ToastUtils.show("请安装微信客户端！")
        }
    }

    fun shareWebViewToWeChatTimeline(webView: WebView) {
        if (shareManager.isWeChatInstalled(appContext)) {
            captureWebViewAndShare(webView, this.wxScene, 1)
        } else {
            ToastUtils.show("请安装微信客户端！")
        }
    }

    fun shareViewToWeChatSession(view: View) {
        if (shareManager.isWeChatInstalled(appContext)) {
            captureViewAndShare(view, this.wxScene, 0)
        } else {
            ToastUtils.show("请安装微信客户端！")
        }
    }

    fun shareWebViewToWeChatSession(webView: WebView) {
        if (shareManager.isWeChatInstalled(appContext)) {
            captureWebViewAndShare(webView, this.wxScene, 0)
        } else {
            ToastUtils.show("请安装微信客户端！")
        }
    }

    fun shareWebPageToWeChatSession(title: String?, description: String?, webpageUrl: String?, imageUrl: String?) {
        sendWebPageToWeChat(0, title, description, webpageUrl, imageUrl)
    }

    fun shareWebPageToWeChatTimeline(title: String?, description: String?, webpageUrl: String?, imageUrl: String?) {
        sendWebPageToWeChat(1, title, description, webpageUrl, imageUrl)
    }

    /**
     * No installed check happens here; the thumbnail is the launcher icon, decoded and converted
     * to bytes on each call.
     */
    fun sendWebPageToWeChat(scene: Int, title: String?, description: String?, webpageUrl: String?, imageUrl: String?) {
        val mediaMessage: WXMediaMessage
        val wxWebpageObject = WXWebpageObject()
        wxWebpageObject.webpageUrl = webpageUrl
        mediaMessage = WXMediaMessage(wxWebpageObject)
        mediaMessage.title = title
        mediaMessage.description = description
        mediaMessage.thumbData = ImageUtils.bitmapToBytes(BitmapFactory.decodeResource(appContext.resources, AppConfig.getLauncherRes()))
        val req = SendMessageToWX.Req()
        req.transaction = "weixin_share_card"
        req.message = mediaMessage
        req.scene = scene
        wxApi.sendReq(req)
    }

    /**
     * Needs shareBitmap already set, because onSuccess recycles it with `!!` before replacing it.
     */
    private fun compressAndShare(viewToFile: File, type: Int, num: Int) {
        ImageCompressor.compress(viewToFile, false, object : FileResultCallback {
            override fun onStart() {
                LoadingUtils.show("")
            }

            override fun onSuccess(file: File) {
                // Moving the compressed output over the original keeps resultPath pointing at the
                // smaller image, which both the QQ share and the thumbnail step read.
                file.renameTo(viewToFile)
                shareBitmap!!.recycle()
                shareBitmap = ImageUtils.decodeFile(viewToFile.absolutePath)
                if (type == wxScene) {
                    createThumbAndShare(num)
                } else if (type == qqScene) {
                    shareImageToQQ(resultPath, num)
                } else {
                    recycleBitmap()
                }
            }

            // On failure the uncompressed file at resultPath is shared as is: the QQ tag goes to
            // QQ and any other tag to the WeChat path.
            override fun onFail(e: java.lang.Exception) {
                if (type == qqScene) shareImageToQQ(resultPath, num) else createThumbAndShare(num)
                LoadingUtils.dismiss()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun createThumbAndShare(num: Int) {
        // The thumbnail is read from disk on an io thread only once per capture; the loading
        // dialog shown in compressAndShare is dismissed on both success and error.
        if (thumbData == null) {
            Observable.create(ObservableOnSubscribe<ByteArray> {
                thumbData = ImageUtils.getThumbData(resultPath)
                it.onNext(thumbData!!)
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        LoadingUtils.dismiss()
                        sendWeChatImage(num)
                    }, {
                        LoadingUtils.dismiss()
                    })
        } else {
            sendWeChatImage(num)
        }
    }

    /**
     * imagePath is a local file sent by path, so it must still exist when QQ reads it; the bitmap
     * is recycled right after the call returns.
     */
    private fun shareImageToQQ(imagePath: String, num: Int) {
        val bundle: Bundle = Bundle()
        bundle.putInt("req_type", 5)
        bundle.putString("imageLocalUrl", imagePath)
        bundle.putInt("cflag", num)
        tencent.shareToQQ(ActivityStack.getInstance().getTopActivity(), bundle, listener)
        recycleBitmap()
        LoadingUtils.dismiss()
    }

    private fun sendWeChatImage(num: Int) {
        // Both the full bitmap and the thumbnail must be present, otherwise only a failure toast
        // is shown.
        if (!IntentUtils.isEmpty(shareBitmap) && !IntentUtils.isEmpty(thumbData)) {
            val mediaMessage: WXMediaMessage = WXMediaMessage()
            mediaMessage.mediaObject = WXImageObject(shareBitmap)
            mediaMessage.thumbData = thumbData
            val req: SendMessageToWX.Req = SendMessageToWX.Req()
            req.transaction = "weixin_share_card"
            req.message = mediaMessage
            req.scene = num
            wxApi.sendReq(req)
            // Clearing state after sending makes the next share capture the view again instead of
            // reusing this image.
            recycleBitmap()
            return
        }
        ToastUtils.show("获取分享内容失败")
    }

    @SuppressLint("CheckResult")
    private fun captureViewAndShare(view: View, type: Int, num: Int) {
        // The capture only happens while no bitmap is held.
        if (IntentUtils.isEmpty(shareBitmap)) {
            val viewToFile = File(resultPath)
            Observable.create(ObservableOnSubscribe<Bitmap> {
                // Checked again on the io thread, so a bitmap set between scheduling and execution
                // is reused instead of being redrawn and rewritten.
                if (shareBitmap == null) {
                    shareBitmap = ImageUtils.viewToBitmap(view)
                    ImageUtils.saveBitmap(shareBitmap, viewToFile)
                }
                it.onNext(shareBitmap!!)
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        callback?.invoke()
                        compressAndShare(viewToFile, type, num)
                    }, {
                        LoadingUtils.dismiss()
                    })
        } else {
            // With a bitmap already held, only the callback runs; nothing is compressed or sent
            // from this branch.
            callback?.invoke()
        }
    }

    private fun captureWebViewAndShare(view: WebView, type: Int, num: Int) {
        if (IntentUtils.isEmpty(shareBitmap)) {
            val viewToFile = File(resultPath)
            // The bitmap is sized to the full scrollable content rather than the visible area,
            // using RGB_565 to halve memory compared with ARGB_8888.
            val contentWidth = view.computeHorizontalScrollRange()
            val computeVerticalScrollRange = view.computeVerticalScrollRange()
            shareBitmap = Bitmap.createBitmap(contentWidth, computeVerticalScrollRange, Bitmap.Config.RGB_565)
            // Worked example: a horizontal range of 1080 over a content width of 360 gives an x
            // scale of 3, and a vertical range of 4000 over a content height of 4000 halved to
            // 2000 gives a y scale of 2.
            val canvas = Canvas(shareBitmap!!)
            // Scale the page content to the size of the bitmap
            canvas.scale(contentWidth.toFloat() / view.getContentWidth(), computeVerticalScrollRange.toFloat() / (view.getContentHeight() / 2).toFloat())
            // Without the X5 extension the canvas is not drawn on; the screenshot builder writes
            // resultPath instead, and compressAndShare later recycles the allocated bitmap.
            if (view.getX5WebViewExtension() == null) {
                captureWebPageAndShare(view, type, num)
            } else {
                // The snapshot draws into the canvas backed by shareBitmap, and the runnable saves
                // that bitmap and then compresses and sends the file.
                view.getX5WebViewExtension().snapshotWholePage(canvas, false, false, Runnable {
                    run {
                        ImageUtils.saveBitmap(shareBitmap, viewToFile)
                        compressAndShare(viewToFile, type, num)
                    }
                })
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun captureWebPageAndShare(webView: WebView, type: Int, num: Int) {
        val file = File(resultPath)
        val view = webView.getView()
        // Scrolling to the top first means the screenshot starts from the beginning of the page.
        view.setScrollY(0)

        val builder = ScreenShotBuilder(appContext)
        builder.setView(webView.getView())
        builder.setSaveToFile(true)
        builder.setFilePath(file.absolutePath)
        builder.setCallback(object : ScreenShotCallback {
            override fun onStart() {

            }

            override fun onSuccess(bitmap: Bitmap, flag: Boolean) {
                compressAndShare(file, type, num)
            }

            // On failure only a toast is shown; no share request is sent.
            override fun onFail(code: Int, errorInfo: String) {
                ToastUtils.show("分享失败")
            }

        })
        builder.build().start()
    }

    /**
     * The last argument reaches the QQ bundle as the cflag value: 1 for the zone methods and 2 for
     * the plain QQ methods.
     */
    fun shareViewToQQZone(view: View) {
        if (shareManager.isQQInstalled(appContext)) {
            captureViewAndShare(view, qqScene, 1)
        } else {
            ToastUtils.show("请安装QQ客户端！")
        }
    }

    fun shareWebViewToQQZone(webView: WebView) {
        if (shareManager.isQQInstalled(appContext)) {
            captureWebViewAndShare(webView, qqScene, 1)
        } else {
            ToastUtils.show("请安装QQ客户端！")
        }
    }

    fun shareViewToQQ(view: View) {
        if (shareManager.isQQInstalled(appContext)) {
            captureViewAndShare(view, qqScene, 2)
        } else {
            ToastUtils.show("请安装QQ客户端！")
        }
    }

    fun shareWebViewToQQ(webView: WebView) {
        if (shareManager.isQQInstalled(appContext)) {
            captureWebViewAndShare(webView, qqScene, 2)
        } else {
            ToastUtils.show("请安装QQ客户端！")
        }
    }

    /**
     * Sends a link card with the caller's image URL; nothing is captured, and shareBitmap and
     * thumbData are not used.
     */
    fun shareTitledLinkToQQ(title: String?, summary: String?, targetUrl: String?, imageUrl: String?) {
        if (shareManager.isQQInstalled(appContext)) {
            val bundle: Bundle = Bundle()
            bundle.putInt("req_type", 1)
            bundle.putString("title", title)
            bundle.putString("summary", summary)
            bundle.putString("targetUrl", targetUrl)
            bundle.putString("imageUrl", imageUrl)
            tencent.shareToQQ(ActivityStack.getInstance().getTopActivity(), bundle, listener)
            return
        }
        ToastUtils.show("请安装QQ客户端！")
    }

    /**
     * No installed check happens here, and cflag is fixed at 1; the card image is chosen by
     * whether this build is the teacher app.
     */
    fun shareRoleLinkToQQ(title: String?, summary: String?, targetUrl: String?) {
        val bundle: Bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", title)
        bundle.putString("summary", summary)
        bundle.putString("targetUrl", targetUrl)
        bundle.putInt("cflag", 1)
        if (!AppConfig.isTeacherApp()) {
            bundle.putString("imageUrl", "http://im.share-images.example/offcial/app-student.png")
        } else {
            bundle.putString("imageUrl", "http://im.share-images.example/offcial/app-teacher.png")
        }
        tencent.shareToQQ(ActivityStack.getInstance().getTopActivity(), bundle, listener)
    }

    fun getResultPath(): String {
        return resultPath
    }

    /**
     * Also public so callers can free the bitmap themselves; after this call the next share
     * captures again.
     */
    fun recycleBitmap() {
        shareBitmap?.recycle()
        shareBitmap = null
        thumbData = null
    }

    fun getCallback(): (() -> Unit)? {
        return callback
    }

    fun setCallback(lambda: (() -> Unit)?) {
        callback = lambda
    }
}
