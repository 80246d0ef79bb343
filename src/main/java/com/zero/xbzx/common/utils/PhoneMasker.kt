package com.zero.xbzx.common.utils

/** Hides the middle of personal data for display. */
object PhoneMasker {
    /** "13812345678" → "138****5678"; shorter texts are returned as they are. */
    @JvmStatic
    fun mask(phone: String?): String {
        val p = phone ?: return ""
        return if (p.length == 11) p.substring(0, 3) + "****" + p.substring(7) else p
    }

    /** Keeps the first character of a name: "张三丰" → "张**". */
    @JvmStatic
    fun maskName(name: String): String = if (name.length <= 1) name else name.substring(0, 1) + "*".repeat(name.length - 1)

    /** Keeps the first 3 and last 4 characters of an ID number: "110101199003071234" → "110***********1234". */
    @JvmStatic
    fun maskIdentity(id: String): String =
        if (id.length <= 7) id else id.substring(0, 3) + "*".repeat(id.length - 7) + id.substring(id.length - 4)
}
