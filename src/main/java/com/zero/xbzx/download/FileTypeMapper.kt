/*
 * Classifies a file as 'image', 'video', 'audio', 'word' or 'file' from its MIME type, falling
 * back to the suffix of its name. One shared instance holds three fixed maps. getFileType checks
 * the MIME map first and consults the audio map, then the document map, only when the MIME type is
 * null or not listed. Input that matches nothing yields null.
 */
package com.zero.xbzx.download

import com.zero.xbzx.common.utils.CacheDirUtils

/**
 * 文件类型映射工具类
 *
 * 根据MIME类型或文件扩展名确定文件类型（如 image、video、file）。
 */
class FileTypeMapper {

    /**
     * MIME类型到文件类型的映射表
     */
    private val mimeTypeMap: Map<String, String> = mapOf(
        "image/jpeg" to "image",
        "image/png" to "image",
        "image/gif" to "image",
        "image/bmp" to "image",
        "image/tiff" to "file",
        "image/vnd.wap.wbmp" to "file",
        "image/x-icon" to "file",
        "image/x-jng" to "file",
        "image/x-ms-bmp" to "image",
        "image/svg+xml" to "file",
        "image/webp" to "file",
        "video/mp4" to "video",
        "video/mp2t" to "file",
        "video/3gpp" to "file",
        "video/mpeg" to "video",
        "video/quicktime" to "video",
        "video/vnd.rn-realvideo" to "video",
        "video/webm" to "file",
        "video/x-flv" to "video",
        "video/avi" to "video",
        "video/flv" to "video",
        "video/x-m4v" to "file",
        "video/x-mng" to "file",
        "video/x-ms-asf" to "file",
        "video/x-ms-wmv" to "file",
        "video/x-msvideo" to "video"
    )

    // 音频扩展名映射表
    private val audioTypeMap: Map<String, String> = mapOf(
        ".wav" to "audio",
        ".mp3" to "audio",
        ".wma" to "audio",
        ".aac" to "audio",
        ".flac" to "audio",
        ".ra" to "audio",
        ".mid" to "audio",
        ".ogg" to "audio",
        ".ape" to "audio",
        ".amr" to "audio",
        ".pcm" to "audio"
    )

    // 文档扩展名映射表
    private val documentTypeMap: Map<String, String> = mapOf(
        ".pdf" to "word",
        ".docx" to "word",
        ".xls" to "word",
        ".xlsx" to "word",
        ".doc" to "word",
        ".pptx" to "word",
        ".ppt" to "word",
        ".txt" to "word"
    )

    /**
     * Only the MIME map is exposed this way; the companion reads the suffix maps directly.
     */
    fun getTypeMap(): Map<String, String> = mimeTypeMap

    companion object {

        private val instance: FileTypeMapper =
            FileTypeMapper()

        fun getInstance(): FileTypeMapper =
            instance

        /**
         * 根据MIME类型和文件名确定文件类型
         *
         * 先按MIME类型查找，查不到或为空时按文件扩展名查找。
         *
         * @param mime 文件的MIME类型
         * @param fileName 文件名，用于提取扩展名
         * @return 文件类型名称，查不到时返回null
         */
        fun getFileType(mime: String?, fileName: String?): String? {
            // Lookups are exact and case-sensitive, and a null MIME type simply misses. A MIME hit
            // wins over the name: ('image/webp', 'a.mp3') gives 'file'.
            val type = getInstance().getTypeMap().get(mime)
            return if (type.isNullOrEmpty()) {
                // The suffix is looked up in the audio map, then in the document map.
                val suffix = CacheDirUtils.getSuffix(fileName)
                // Suffix keys carry a leading dot, so only a suffix in the form '.mp3' can match.
                // Audio is checked before documents, and null comes back when neither map has the
                // suffix.
                getInstance().audioTypeMap.get(suffix) ?: getInstance().documentTypeMap.get(suffix)
            } else {
                type
            }
        }
    }
}
