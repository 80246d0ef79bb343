package com.zero.xbzx.api.chat.model.enums

/**
 * States of a question group as the student sees them. Every state from [已经解决] on is a
 * finished question (lists of finished questions query `status >= 已经解决.status`).
 */
enum class StudentStatus(val status: Int) {
    等待接单(0),
    解答中(1),
    待确认(2),
    申请退款(3),
    已经解决(100),
    完成(101),
    超时解决(102),
    超时未确认(103),
    审核完成退款(104),
    审核不通过(105),
    撤销问题(106),
    抢答超时(107);
}
