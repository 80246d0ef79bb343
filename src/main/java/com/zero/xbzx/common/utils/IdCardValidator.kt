package com.zero.xbzx.common.utils

/** Format checks for mainland ID card numbers and mobile numbers. */
object IdCardValidator {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /** An 18-character resident ID: 17 digits, a valid birth date and the ISO 7064 check character. */
    @JvmStatic
    fun isValid(idCard: String?): Boolean {
        val id = idCard?.trim()?.uppercase() ?: return false
        if (!Regex("^\\d{17}[\\dX]$").matches(id)) return false
        val year = id.substring(6, 10).toInt()
        val month = id.substring(10, 12).toInt()
        val day = id.substring(12, 14).toInt()
        if (year < 1900 || month !in 1..12 || day !in 1..31) return false
        var sum = 0
        for (i in 0 until 17) sum += (id[i] - '0') * WEIGHTS[i]
        return CHECK_CODES[sum % 11] == id[17]
    }

    /** An 11-digit mainland mobile number starting 13–19. */
    @JvmStatic
    fun isPhoneNumber(phone: String?): Boolean = phone != null && Regex("^1[3-9]\\d{9}$").matches(phone.trim())
}
