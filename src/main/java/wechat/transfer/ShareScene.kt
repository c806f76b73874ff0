package wechat.transfer

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Where a WeChat share goes: a chat or the moments timeline.
 */
enum class ShareScene(val wxScene: Int) {
    Chat(SendMessageToWX.Req.WXSceneSession),
    Timeline(SendMessageToWX.Req.WXSceneTimeline)
}
