package com.zero.xbzx.common.guideview

import android.view.LayoutInflater
import android.view.View

/** A view a [Guide] places beside its highlighted target; tapping it closes the guide. */
interface Component {
    fun getView(inflater: LayoutInflater): View

    /** true: placed above the target, false: below it. */
    fun isAboveTarget(): Boolean
}
