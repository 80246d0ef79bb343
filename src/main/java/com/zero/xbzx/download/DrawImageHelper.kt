/*
 * Turns a picture address into a local file path and passes it to a callback. loadImage builds a
 * fresh timestamped path under the cache directory and submits an ImageLoadRunnable through
 * ErrorHandler. For an http address, the runnable derives a stable name from the URL. It reuses
 * DrawImage_<name>.png from the cache when that file exists; otherwise it downloads the file
 * through FileDownloader while LoadingUtils shows progress. A non-http address is split into path
 * and extension without any I/O.
 */
package com.zero.xbzx.download

import android.text.TextUtils
import com.zero.xbzx.common.activity.ActivityStack
import com.zero.xbzx.common.utils.ErrorHandler
import com.zero.xbzx.common.utils.LoadingUtils
import com.zero.xbzx.common.utils.ToastUtils
import com.zero.xbzx.config.AppConfig
import java.io.File

/**
 * 画板图片加载助手
 *
 * 根据图片地址（网络地址或本地路径）得到图片文件，再把路径交给回调。
 * 网络图片会先在缓存目录中查找，找不到时下载到缓存目录。
 */
class DrawImageHelper {

    companion object {
        /**
         * 加载画板图片
         *
         * @param imageUrl 图片地址
         * @param onSuccess 成功回调，参数依次为：不含扩展名的图片路径、新生成的缓存文件路径、扩展名
         */
        fun loadImage(imageUrl: String, onSuccess: (String, String, String) -> Unit) {
            // 缓存目录下以时间戳命名的文件路径
            var dirFile: String? = AppConfig.getCachePath()
            // The timestamp makes this path differ between calls made in different milliseconds.
            // In every branch it is the second callback argument, and it is the download target
            // when the cache name cannot be used.
            dirFile = "$dirFile/DrawImage_${System.currentTimeMillis()}"
            ErrorHandler.execute(ImageLoadRunnable(imageUrl, onSuccess, dirFile))
        }

        /**
         * 图片加载任务
         *
         * 在后台处理图片地址：网络图片先查缓存再下载，本地路径直接拆分出扩展名。
         *
         * @param imgUrl 图片地址
         * @param callback 成功回调
         * @param filePath 新生成的缓存文件路径
         */
        private class ImageLoadRunnable(
            private val imgUrl: String,
            private val callback: (String, String, String) -> Unit,
            private val filePath: String
        ) : Runnable {

            /**
             * Passed to FileDownloader as the failure action, which runs on the main thread. It is
             * also called directly when the finished temp file cannot be renamed.
             */
            object ShowOpenErrorAction : Function0<Unit> {
                override fun invoke() {
                    LoadingUtils.dismiss()
                    ToastUtils.show("图片打开失败")
                }
            }

            object ShowOpenErrorRetryAction : Function0<Unit> {
                override fun invoke() {
                    LoadingUtils.dismiss()
                    ToastUtils.show("图片打开失败")
                }
            }

            override fun run() {
                if (imgUrl.startsWith("http")) {
                    // The suffix is taken from the last path segment only and is empty when that
                    // segment has no '.'. Otherwise the suffix keeps its dot, e.g. ".jpg".
                    val dotIndex = imgUrl.lastIndexOf(".")
                    val extension = if (dotIndex > imgUrl.lastIndexOf("/")) imgUrl.substring(dotIndex) else ""
                    // 文件名取 "hyzx_" 之后的部分，没有时取地址最后一段，均去掉扩展名
                    val fileName = if (imgUrl.contains("hyzx_")) {
                        if (!TextUtils.isEmpty(extension)) {
                            // Example: ".../hyzx_abc.jpg" gives extension ".jpg" and fileName
                            // "abc". lastIndexOf finds the last occurrence of the suffix.
                            val startIndex = imgUrl.indexOf("hyzx_") + "hyzx_".length
                            val endIndex = imgUrl.lastIndexOf(extension)
                            imgUrl.substring(startIndex, endIndex)
                        } else {
                            val startIndex = imgUrl.indexOf("hyzx_") + "hyzx_".length
                            imgUrl.substring(startIndex)
                        }
                    } else {
                        var name = File(imgUrl).name
                        if (!TextUtils.isEmpty(extension)) {
                            val endIndex = name.indexOf(extension)
                            name = name.substring(0, endIndex)
                        }
                        name
                    }

                    // The same remote name always maps to the same cache path, so a later request
                    // for that name can skip the download.
                    val sameFileName = AppConfig.getCachePath() + "/DrawImage_" + fileName
                    val currentFile = File("$sameFileName.png")
                    if (!TextUtils.isEmpty(fileName) && isInCacheDir(currentFile)) {
                        if (currentFile.exists()) {
                            // The cached copy is reported with '.png' whatever extension the URL
                            // had.
                            callback(sameFileName, filePath, ".png")
                        } else {
                            LoadingUtils.show()
                            // Downloading to a .tmp file and renaming it only after success keeps
                            // a partial download from appearing at the .png path, which the
                            // existence check treats as already cached.
                            val tempFile = File("$sameFileName.png.tmp")
                            FileDownloader.download(imgUrl, tempFile, {
                                LoadingUtils.dismiss()
                                if (tempFile.renameTo(currentFile)) {
                                    callback(sameFileName, filePath, ".png")
                                } else {
                                    ShowOpenErrorAction()
                                }
                            }, ShowOpenErrorAction)
                        }
                    } else {
                        // Without a top activity, nothing is shown or downloaded and the callback
                        // never runs.
                        if (ActivityStack.getInstance().getTopActivity() != null) {
                            val cacheFile = File("$filePath.png")
                            LoadingUtils.show()
                            FileDownloader.download(imgUrl, cacheFile, {
                                LoadingUtils.dismiss()
                                // Here the timestamped path serves as both the base path and the
                                // second argument.
                                callback(filePath, filePath, ".png")
                            }, ShowOpenErrorRetryAction)
                        }
                    }
                } else {
                    // For a local path, '/sdcard/pic.jpg' gives extension '.jpg' and base
                    // '/sdcard/pic'. A path with no '.' only shows a toast and never calls back.
                    if (imgUrl.contains(".")) {
                        val fileExtension = imgUrl.substring(imgUrl.lastIndexOf("."))
                        val fileNameWithoutExtension = imgUrl.substring(0, imgUrl.indexOf(fileExtension))
                        callback(fileNameWithoutExtension, filePath, fileExtension)
                    } else {
                        ToastUtils.show("文件格式不正确")
                    }
                }
            }

            /**
             * Canonical paths resolve '..', so a name such as '../x' lands outside the cache
             * directory and fails the check. The appended separator keeps a sibling directory such
             * as 'cache2' from matching a base of 'cache'.
             */
            private fun isInCacheDir(file: File): Boolean {
                val baseDir = File("${AppConfig.getCachePath()}").canonicalPath
                val prefix = if (baseDir.endsWith(File.separator)) baseDir else baseDir + File.separator
                return file.canonicalPath.startsWith(prefix)
            }
        }
    }
}
