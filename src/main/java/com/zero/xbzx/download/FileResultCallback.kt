/*
 * Receives start, success with the resulting file, and failure notices; ImageCompressor reports
 * through it.
 */
package com.zero.xbzx.download

import java.io.File

interface FileResultCallback {

    fun onStart()

    fun onSuccess(file: File)

    fun onFail(e: Exception)
}
