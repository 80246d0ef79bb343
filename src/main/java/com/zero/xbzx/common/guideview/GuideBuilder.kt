package com.zero.xbzx.common.guideview

/** Collects a guide's settings (target, mask, highlight, components, listener) and creates the [Guide]. */
class GuideBuilder {
    interface GuideVisibilityListener {
        fun onShown()
        fun onDismiss()
    }

    internal val config = Guide.Config()

    /** The target as a view id in the Activity the guide is shown on (when no target view is set). */
    fun setTargetId(id: Int) = apply { config.targetId = id }

    fun setTargetView(view: android.view.View?) = apply { config.targetView = view }

    /** The mask's alpha, 0–255. */
    fun setAlpha(alpha: Int) = apply { config.alpha = alpha.coerceIn(0, 255) }

    /** The highlight's corner radius in px. */
    fun setHighTargetCorner(px: Int) = apply { config.corner = px }

    /** Space in px between the target and the highlight's edge. */
    fun setHighTargetPadding(px: Int) = apply { config.padding = px }

    /** 0 rectangle (default), 1 circle, any other value an oval. */
    fun setHighTargetShape(shape: Int) = apply { config.shape = shape }

    fun setEnterAnimationId(id: Int) = apply { config.enterAnimation = id }

    fun setExitAnimationId(id: Int) = apply { config.exitAnimation = id }

    /** Taps outside the highlight close the guide. */
    fun setOutsideTouchDismiss(dismiss: Boolean) = apply { config.outsideTouchDismiss = dismiss }

    /** Any tap closes the guide. */
    fun setAutoDismiss(dismiss: Boolean) = apply { config.autoDismiss = dismiss }

    /** A layout placed beside the target like a component (its text explains the target). */
    fun setTipLayoutId(layoutId: Int) = apply { config.tipLayoutId = layoutId }

    fun setOnVisibilityChangedListener(listener: GuideVisibilityListener?) = apply { config.listener = listener }

    fun addComponent(component: Component) = apply { config.components.add(component) }

    fun createGuide(): Guide = Guide(config.copy(components = ArrayList(config.components)))
}
