package com.zero.xbzx.ui.chatview

/** Intent-extra and cache keys that several screens share. */
object Constants {
    /** Intent extra: a task's id. */
    const val TASK_ID = "task_id"

    /** Intent extra: the StudyGroup (Serializable) a screen is about. */
    const val GROUP_STUDY = "group_study"

    /** Intent extra: a clock-in task's title text. */
    const val TITLE_TEXT_COTENT = "title_text_content"

    /** Intent extra: whether a homework screen shows the user's name with the result. */
    const val WORK_USER_NAME_RESULT = "work_user_name_result"

    /** The customer-service phone number shown on the card pages. */
    const val SERVICE_PHONE_NUMBER = "400-000-0000"

    /** CacheUtils key: the lottery's goods list. */
    const val STUDENT_LOTTO_CONFIG = "student_lotto_config"

    /** CacheUtils key: the sundry (misc. config) list from the home data. */
    const val SUNDRY_LIST = "sundry_list"
}
