package com.zero.xbzx.api.user.model

/**
 * A user's cached name and avatar (greenDAO entity, daoSession.avatarInfoDao, keyed by [userId]).
 * [userType]: 1 student, 2 teacher.
 */
class AvatarInfo(
    var userId: String? = null,
    var userType: Int = 0,
    var nickname: String? = null,
    var userAvatar: String? = null
)
