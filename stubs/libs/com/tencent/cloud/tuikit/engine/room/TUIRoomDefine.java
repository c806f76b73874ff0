// Stand-in for TUIRoomEngine's room definitions (native RTC engine, host).
package com.tencent.cloud.tuikit.engine.room;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;

import java.util.ArrayList;
import java.util.List;

public class TUIRoomDefine {
    public enum SeatMode { FREE_TO_TAKE, APPLY_TO_TAKE }

    public enum Role { ROOM_OWNER, MANAGER, GENERAL_USER }

    public static class RoomInfo {
        public String roomId = "";
        public String name = "";
        public String ownerId = "";
        public String ownerName = "";
        public String ownerAvatarUrl = "";
        public long createTime;
        public boolean isSeatEnabled;
        public SeatMode seatMode = SeatMode.FREE_TO_TAKE;
        public int maxSeatCount;
        public boolean keepOwnerOnSeat;
        public boolean isMessageDisableForAllUser;
        public int memberCount;
        public String password = "";
    }

    public static class UserInfo {
        public String userId = "";
        public String userName = "";
        public String avatarUrl = "";
        public String nameCard = "";
        public Role userRole = Role.GENERAL_USER;
        public boolean hasAudioStream;
        public boolean hasVideoStream;
        public boolean isMessageDisabled;
    }

    public static class Request {
        public String requestId = "";
        public String content = "";
        public long timestamp;
        public UserInfo fromUser = new UserInfo();
        public UserInfo toUser = new UserInfo();
    }

    public static class UserListResult {
        public long nextSequence;
        public List<UserInfo> userInfoList = new ArrayList<>();
    }

    public interface ActionCallback {
        void onSuccess();

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetRoomInfoCallback {
        void onSuccess(RoomInfo roomInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserInfoCallback {
        void onSuccess(UserInfo userInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface GetUserListCallback {
        void onSuccess(UserListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface RequestCallback {
        void onAccepted(String requestId, String userId);

        void onRejected(String requestId, String userId, String message);

        void onCancelled(String requestId, String userId);

        void onTimeout(String requestId, String userId);

        void onError(String requestId, String userId, TUICommonDefine.Error error, String message);
    }
}
