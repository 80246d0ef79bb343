package com.zero.xbzx.download

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

/** Sets a text on a TextView with some of its parts set off (coloured, or bold and larger). */
object ColorTextUtils {
    /** Shows [text] with every occurrence of each of [targets] in [color]. */
    @JvmStatic
    fun setColorText(textView: TextView, text: String, color: Int, vararg targets: String?) {
        val span = SpannableString(text)
        forEachOccurrence(text, targets) { start, end ->
            span.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = span
    }

    /** Shows [text] with every occurrence of each of [targets] bold and [textSizePx] pixels high. */
    @JvmStatic
    fun setSpanText(textView: TextView, text: String, textSizePx: Int, vararg targets: String?) {
        val span = SpannableString(text)
        forEachOccurrence(text, targets) { start, end ->
            span.setSpan(AbsoluteSizeSpan(textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = span
    }

    private inline fun forEachOccurrence(text: String, targets: Array<out String?>, action: (Int, Int) -> Unit) {
        for (target in targets) {
            if (target.isNullOrEmpty()) continue
            var index = text.indexOf(target)
            while (index >= 0) {
                action(index, index + target.length)
                index = text.indexOf(target, index + target.length)
            }
        }
    }
}
