package com.zero.xbzx

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The first TextView under [root] (root included, depth first) whose text is exactly [text]; with [shownOnly],
 * only one that is shown. From Java: `ViewTextKt.findText(root, text, shownOnly)`.
 */
@JvmOverloads
fun findText(root: View, text: String, shownOnly: Boolean = false): TextView? {
    if (root is TextView && root.text.toString() == text && (!shownOnly || root.isShown)) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text, shownOnly)?.let { return it }
    return null
}
