// Stand-in for TUIRoomEngine (native RTC engine, host): holds the local user and the mute image; streams nothing.
package com.tencent.cloud.tuikit.engine.room;

import android.graphics.Bitmap;

import com.tencent.imsdk.v2.V2TIMManager;

public class TUIRoomEngine {
    private static final TUIRoomEngine INSTANCE = new TUIRoomEngine();
    private Bitmap localVideoMuteImage;

    private TUIRoomEngine() {}

    public static TUIRoomEngine sharedInstance() { return INSTANCE; }

    /** The local user: the one logged in to IM. */
    public static TUIRoomDefine.UserInfo getSelfInfo() {
        TUIRoomDefine.UserInfo info = new TUIRoomDefine.UserInfo();
        String user = V2TIMManager.getInstance().getLoginUser();
        info.userId = user == null ? "" : user;
        return info;
    }

    public void setLocalVideoMuteImage(Bitmap image) { localVideoMuteImage = image; }

    /** Only the local user is known; no room is joined here. */
    public void getUserInfo(String userId, TUIRoomDefine.GetUserInfoCallback callback) {
        TUIRoomDefine.UserInfo self = getSelfInfo();
        if (!self.userId.isEmpty() && self.userId.equals(userId)) callback.onSuccess(self);
        else callback.onError(com.tencent.cloud.tuikit.engine.common.TUICommonDefine.Error.FAILED, "user not found");
    }
}
