package com.zero.xbzx.common.guideview

/** The camera guide's button: above the camera button, which sits at the bottom of the study page. */
class CameraGuideComponent : GuideComponent() {
    override fun isAboveTarget(): Boolean = true
}
