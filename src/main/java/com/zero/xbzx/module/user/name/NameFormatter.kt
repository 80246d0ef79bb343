package com.zero.xbzx.module.user.name

/**
 * Shows an account name without giving it away: type 1 (a student's account, usually a phone
 * number) keeps the first 3 and last 4 characters ("138****5678"); other types keep the first
 * character only ("张**").
 */
class NameFormatter private constructor() {

    fun format(username: String, type: Int): String {
        if (type == 1 && username.length >= 8) {
            return username.substring(0, 3) + "****" + username.substring(username.length - 4)
        }
        return username.substring(0, 1) + "**"
    }

    companion object {
        private val INSTANCE = NameFormatter()

        @JvmStatic
        fun getInstance(): NameFormatter = INSTANCE
    }
}
