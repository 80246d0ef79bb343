/*
 * Shortens a count into 万 or 亿 notation, keeping up to two truncated decimals.
 */
package com.zero.xbzx.download

object NumberFormatter {

    /**
     * 把数量格式化为简写：超过一万用“万”，超过一亿用“亿”，最多保留两位小数（直接截断）
     */
    fun formatCount(count: Long): String {
        if (count < 1) {
            return "0"
        }
        // For example, 150000000 gives yi 1, qianWan 5, wan 0, so '1.5亿'. Exactly 100000000 is not
        // greater than the bound, so it falls to the 万 branch as '10000万'.
        if (count > 100000000){
            val yi = (count / 10000 / 10000).toInt()
            val qianWan = (count % 100000000 / 10000000).toInt()
            val wan = (count % 10000000 / 1000000).toInt()
            return if (wan > 0){
                "$yi.$qianWan${wan}亿"
            }else if (qianWan > 0){
                "$yi.${qianWan}亿"
            }else{
                "${yi}亿"
            }
        } else if (count > 10000) {
            val wan = (count / 10000).toInt()
            val qianWan = (count % 10000 / 1000).toInt()
            val bai = (count % 1000 / 100).toInt()
            // For example, 10500 gives wan 1, qianWan 0, bai 5, so '1.05万'. Exactly 10000 is
            // returned unchanged as '10000'.
            return if (bai > 0){
                "$wan.$qianWan${bai}万"
            }else if (qianWan > 0){
                "$wan.${qianWan}万"
            }else{
                "${wan}万"
            }
        }else {
            return "$count"
        }
    }
}
