package com.zero.xbzx.common.utils

import android.os.Environment
import java.io.File

/** Where the phone's camera keeps its photos, so saved pictures land beside them. */
object StorageUtils {
    /** The usual camera folder DCIM/Camera exists. */
    @JvmStatic
    fun useCameraDir(): Boolean = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").isDirectory

    /** The alternative camera folder DCIM/100MEDIA (some vendors) exists. */
    @JvmStatic
    fun useAltCameraDir(): Boolean = File(Environment.getExternalStorageDirectory(), "DCIM/100MEDIA").isDirectory
}
