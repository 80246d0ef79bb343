package com.zero.xbzx.download

import com.zero.xbzx.common.okhttp.RetrofitHelper
import com.zero.xbzx.config.AppConfig
import com.zero.xbzx.util.IntentUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * 文件下载工具类
 *
 * 提供文件下载功能，使用RxJava和Retrofit实现异步流式下载。
 * 也用于下载词库文件。
 *
 * 主要作用：
 * 1. 异步下载文件资源
 * 2. 流式处理大文件下载
 * 3. 提供下载成功/失败回调
 */
object FileDownloader {

    // 最近一次下载任务的订阅
    private var currentDownloadTask: Disposable? = null

    /**
     * 将输入流复制到指定文件
     *
     * 将网络下载的流数据写入到本地文件中，确保目录存在，结束时关闭流。
     *
     * @param inputStream 网络请求返回的输入流
     * @param targetFile 目标文件对象
     */
    private fun copyStream(inputStream: InputStream, targetFile: File) {
        var outputStream: FileOutputStream? = null
        // 如果目标文件已存在，先删除
        if (targetFile.exists()) {
            // An existing file is removed before writing. A failed download therefore leaves no
            // file or a partial one, never the previous contents.
            targetFile.delete()
        }
        // targetFile must have a parent path. For a bare file name, parent is null and File(null)
        // throws.
        val parentDir = File(targetFile.parent)
        // 确保父目录存在
        if (!parentDir.exists()) {
            parentDir.mkdirs()
        }
        try {
            // 创建文件输出流
            outputStream = FileOutputStream(targetFile)
            // Copies in 1 KB chunks, so the body is never held in memory at once, matching
            // @Streaming on downloadStream.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // 循环读取输入流并写入到文件
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }
        } finally {
            // 确保资源被正确关闭
            inputStream.close()
            // The input stream is already closed here, even when FileOutputStream could not be
            // opened.
            if (!IntentUtils.isNull(outputStream)) {
                outputStream!!.close()
            }
        }
    }

    /**
     * 下载文件
     *
     * 使用RxJava异步下载文件，支持成功和失败回调，在下载过程中自动处理线程切换。
     *
     * @param url 文件下载地址
     * @param file 保存文件的目标位置
     * @param onSuccess 下载完成的回调函数，可为null
     * @param onFailure 下载失败的回调函数，可为null
     */
    fun download(url: String, file: File, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        // 创建下载服务实例
        val downloadService = RetrofitHelper.create(FileDownloadService::class.java)
        // 执行下载请求
        currentDownloadTask = downloadService.downloadStream(url)
            .subscribeOn(Schedulers.io()) // 在IO线程执行网络请求
            .map { responseBody -> responseBody.byteStream() } // 将响应体转换为输入流
            .observeOn(Schedulers.computation()) // 切换到计算线程处理文件写入
            .doOnNext { inputStream -> copyStream(inputStream, file) } // 将流数据写入文件
            .observeOn(AndroidSchedulers.mainThread()) // 切换到主线程处理结果
            .subscribe(
                {
                    // 数据项不做处理，完成时再回调成功
                },
                {
                    // 错误回调，执行失败逻辑
                    onFailure?.invoke()
                },
                { onSuccess?.invoke() }
            )
    }

    /**
     * 再次下载文件
     *
     * 与download方法相同，直接转调download。
     *
     * @param url 文件下载地址
     * @param file 保存文件的目标位置
     * @param onSuccess 下载完成的回调函数，可为null
     * @param onFailure 下载失败的回调函数，可为null
     */
    fun retryDownload(url: String, file: File, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        // Each call starts a new request and overwrites currentDownloadTask without disposing the
        // previous one. Both requests then write to the same file. onSuccess and onFailure run on
        // the main thread, and onFailure gets no error.
        download(url, file, onSuccess, onFailure)
    }

    /**
     * 下载词库文件
     *
     * 构造词库下载URL并调用通用下载方法。
     *
     * @param file 词库文件保存位置
     * @param onSuccess 下载完成的回调函数，可为null
     * @param onFailure 下载失败的回调函数，可为null
     */
    fun downloadLexicon(file: File, onSuccess: (() -> Unit)?, onFailure: (() -> Unit)?) {
        val baseUrl = AppConfig.getBaseUrl()
        // No separator is added, so getBaseUrl() must end with '/'.
        download(baseUrl + "xueba/config/lexicon", file, onSuccess, onFailure)
    }
}
