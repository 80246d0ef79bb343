package com.zero.xbzx.chat

import com.zero.xbzx.api.home.PublicServiceConfig

/** Subsidy p3001 (50元, 20 places) as the Online tab's public-service list hands it to PublicServiceActivity. */
fun subsidyConfig(shareUrl: String? = null) = PublicServiceConfig().apply {
    id = "p3001"; title = "乡村课堂助教"; initiator = "学霸在线"; bonus = 5000; this.shareUrl = shareUrl; places = 20; duration = 600; status = 1
}
