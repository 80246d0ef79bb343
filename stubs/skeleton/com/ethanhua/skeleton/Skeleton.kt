// Stand-in for Skeleton com.ethanhua.skeleton.Skeleton: entry point that binds a placeholder to a view.
package com.ethanhua.skeleton

import android.view.View

object Skeleton {
    @JvmStatic
    fun bind(view: View): ViewSkeletonScreen.Builder = ViewSkeletonScreen.Builder(view)
}
