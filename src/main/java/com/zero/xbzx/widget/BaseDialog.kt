package com.zero.xbzx.widget

import android.app.Dialog
import android.content.Context

/** The app's dialogs: a Dialog in the given theme. */
open class BaseDialog(context: Context, theme: Int) : Dialog(context, theme)
