// Stand-in for TUIRoomEngine's conference invitation definitions (host).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

public class TUIConferenceInvitationManager {
    public enum InvitationStatus { NONE, PENDING, TIMEOUT, ACCEPTED, REJECTED }

    public enum RejectedReason { REJECT_TO_ENTER, IN_OTHER_CONFERENCE }

    public static class Invitation {
        public InvitationStatus status = InvitationStatus.NONE;
        public TUIRoomDefine.UserInfo invitee = new TUIRoomDefine.UserInfo();
        public TUIRoomDefine.UserInfo inviter = new TUIRoomDefine.UserInfo();
    }

    public static class InvitationListResult {
        public String cursor = "";
        public List<Invitation> invitationList = new ArrayList<>();
    }

    public interface GetInvitationListCallback {
        void onSuccess(InvitationListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }
}
