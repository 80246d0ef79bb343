/*
 * Collects topics, slideshow items and study groups from separate requests so the view receives
 * them together.
 */
package com.zero.xbzx.module.home.presenter2

import com.zero.xbzx.api.activity.mode.RecommendInfo
import com.zero.xbzx.api.activity.mode.StudyGroup
import com.zero.xbzx.api.task.Topic

class ActivityDataHolder {
    var topics: List<Topic>? = null
    var recommendList: List<RecommendInfo>? = null
    var studyGroups: List<StudyGroup>? = null
}
