package com.zero.xbzx.module.studygroup.presenter

import com.zero.xbzx.module.grouptaskcenter.presenter.TaskWorkClearActivity

/** The group's current homework task opened from the corrections list ("task_id"): its uploads, as TaskWorkClearActivity. */
class TaskWorkCorrectionActivity : TaskWorkClearActivity()
