package com.zero.xbzx.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import java.io.Serializable

/** Small checks and helpers the screens share: null/empty tests, Activity liveness, Intent extras, units, clicks. */
object IntentUtils {
    @JvmStatic
    fun isNull(value: Any?): Boolean = value == null

    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    /** Not null and, for text, collections, maps and arrays, not empty. */
    @JvmStatic
    fun isValid(value: Any?): Boolean = when (value) {
        null -> false
        is CharSequence -> value.isNotEmpty()
        is Collection<*> -> value.isNotEmpty()
        is Map<*, *> -> value.isNotEmpty()
        is Array<*> -> value.isNotEmpty()
        else -> true
    }

    @JvmStatic
    fun isEmpty(value: Any?): Boolean = !isValid(value)

    @JvmStatic
    fun isNotEmpty(value: Any?): Boolean = isValid(value)

    /** [putExtras] with the pairs given as an array. */
    @JvmStatic
    fun fillArguments(intent: Intent, pairs: Array<Pair<String, Any?>>): Intent = putExtras(intent, *pairs)

    /** True when [target] (an Activity, a Fragment or a Context wrapping an Activity) is gone, finishing or destroyed. */
    @JvmStatic
    fun isActivityInvalid(target: Any?): Boolean {
        val activity: Activity? = when (target) {
            is Activity -> target
            is Fragment -> if (!target.isAdded) return true else target.activity
            is ContextWrapper -> findActivity(target)
            else -> null
        }
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /** The Activity that [context] is or wraps (through ContextWrappers), or null when there is none. */
    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** True when [view] exists and its Activity is still alive (it need not be laid out yet). */
    @JvmStatic
    fun isViewAvailable(view: View?): Boolean = view != null && !isActivityInvalid(view.context)

    /** As [fillArguments]. */
    @JvmStatic
    fun fillIntent(intent: Intent, pairs: Array<Pair<String, Any?>>): Intent = fillArguments(intent, pairs)

    /** Puts each pair into [intent] as an extra (String, numbers, Boolean, Parcelable, Serializable, Bundle). */
    @JvmStatic
    fun putExtras(intent: Intent, vararg pairs: Pair<String, Any?>): Intent {
        for ((key, value) in pairs) {
            when (value) {
                null -> intent.putExtra(key, null as String?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Short -> intent.putExtra(key, value)
                is Byte -> intent.putExtra(key, value)
                is Char -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra \"$key\" has unsupported type ${value.javaClass.name}")
            }
        }
        return intent
    }

    /** Sets [resultCode] with the pairs as extras on [activity], and finishes it when [finish] is true. */
    @JvmStatic
    fun setResultAndFinish(activity: Activity, resultCode: Int, pairs: Array<Pair<String, Any?>>, finish: Boolean) {
        activity.setResult(resultCode, putExtras(Intent(), *pairs))
        if (finish) activity.finish()
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /** Sets [listener] on each of [views] that is not null. */
    @JvmStatic
    fun setClickListeners(listener: View.OnClickListener, vararg views: View?) {
        for (view in views) view?.setOnClickListener(listener)
    }
}
