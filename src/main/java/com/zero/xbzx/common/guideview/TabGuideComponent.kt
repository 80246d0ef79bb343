package com.zero.xbzx.common.guideview

/** The tab guide's button: below the tabs. */
class TabGuideComponent : GuideComponent()
