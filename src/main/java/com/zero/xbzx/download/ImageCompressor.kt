/*
 * Compresses an image into the cache directory with JpegCompressor, capped at 3000 by 2000, and
 * reports the outcome through a FileResultCallback. CompressCallback forwards the start and
 * success events. When the compressor reports an error, it recompresses the original with
 * BitmapCompress on an IO thread and delivers the result on the main thread. Exceptions thrown
 * while setting up or starting the compressor reach onFail synchronously on the caller's thread.
 */
package com.zero.xbzx.download

import android.annotation.SuppressLint
import com.medivh.libjepgturbo.jepgcompress.JpegCompressor
import com.zero.xbzx.App
import com.zero.xbzx.config.AppConfig
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * 图片压缩工具类
 *
 * 使用libjepgturbo库压缩图片，压缩结果输出到缓存目录，并通过回调通知压缩结果。
 *
 * 主要作用：
 * 1. 压缩图片文件以减少存储空间
 * 2. 提供压缩结果回调机制
 */
object ImageCompressor {

    /**
     * 压缩图片文件
     *
     * @param file 需要压缩的源图片文件
     * @param progressiveMode 传给压缩器的开关，默认false
     * @param callback 压缩结果回调，可为null
     */
    fun compress(file: File, progressiveMode: Boolean = false, callback: FileResultCallback? = null) {
        try {
            // 获取应用上下文，用于图片处理
            val context = App.instance().context
            // 创建图片压缩构建器
            val compressor = JpegCompressor.with(context)
            compressor.progressive(progressiveMode)
            // These bounds match the ones given to the fallback BitmapCompress, so both paths cap
            // the output at the same size.
            compressor.maxWidth(3000)
            compressor.maxHeight(2000)
            compressor.targetDir(AppConfig.getCachePath())
            // 执行压缩操作
            compressor.build().compress(file, CompressCallback(callback, file))
        } catch (e: Exception) {
            // Only setup and start failures land here; failures during compression arrive through
            // CompressCallback.
            callback?.onFail(e)
        }
    }

    /**
     * 图片压缩结果回调实现类
     *
     * @param callback 外部传入的压缩结果回调
     * @param originalFile 原始图片文件
     */
    private class CompressCallback internal constructor(
        private val callback: FileResultCallback?,
        private val originalFile: File
    ) : JpegCompressor.OnCompressListener<File> {
        /**
         * 压缩开始回调
         */
        override fun onStart() {
            callback?.onStart()
        }

        /**
         * 直接成功回调
         *
         * @param file 压缩后的文件
         */
        override fun onSuccess(file: File) {
            callback?.onSuccess(file)
        }

        /**
         * 压缩器回调此方法时，在IO线程用另一种压缩方式重新压缩原图，结果在主线程回调
         */
        @SuppressLint("CheckResult")
        override fun onError(filePath: String?) {
            // 创建Observable进行异步压缩
            Observable.create(ObservableOnSubscribe<File> {
                // 执行具体的图片压缩操作
                val compressedFile = com.medivh.libjepgturbo.jepgcompress.BitmapCompress.compress(
                    originalFile,
                    File(AppConfig.getCachePath()),
                    3000,
                    2000
                )
                // Anything BitmapCompress throws is caught by Observable.create and sent to the
                // error handler, which wraps it for onFail. onStart is not called a second time.
                it.onNext(compressedFile)
            })
                .subscribeOn(Schedulers.io()) // 在IO线程执行压缩
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程回调结果
                .subscribe({ compressedFile ->
                    callback?.onSuccess(compressedFile)
                }, { error ->
                    callback?.onFail(Exception(error))
                })
        }
    }
}
