/*
 * Hands the Intent that WeChat started this screen with to the SDK, then closes. onCreate builds
 * an API object for the configured app id and passes it the Intent with this class as the handler.
 * Of the two callbacks, only onResp acts, and only on one kind of response.
 */
package com.zero.hyzx.student.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zero.xbzx.common.event.BusEvent
import com.zero.xbzx.common.event.EventBus
import com.zero.xbzx.config.AppConfig

/** WeChat hands a share's result to this screen: a share that went through is told as "share_pic_result". */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, AppConfig.getWXAppId()).handleIntent(intent, this)
        // The Activity finishes right after handing over the Intent, so it waits for no user
        // input.
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // A response of another type, or one carrying an error code such as a cancelled share,
        // posts nothing, so listeners only ever hear of shares that succeeded.
        if (resp is SendMessageToWX.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getInstance().post(BusEvent("share_pic_result"))
        }
    }
}
