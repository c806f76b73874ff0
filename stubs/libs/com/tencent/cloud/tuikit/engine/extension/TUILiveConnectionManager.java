// Stand-in for TUIRoomEngine's cross-room connection definitions (host).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.Map;

public class TUILiveConnectionManager {
    public enum ConnectionCode { SUCCESS, ROOM_NOT_EXIST, CONNECTING, CONNECTING_OTHER_ROOM, CONNECTION_FULL, RETRY }

    public interface ConnectionRequestCallback {
        void onSuccess(Map<String, ConnectionCode> resultMap);

        void onError(TUICommonDefine.Error error, String message);
    }
}
