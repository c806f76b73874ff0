// Stand-in for TUIRoomEngine's scheduled-conference definitions (host).
package com.tencent.cloud.tuikit.engine.extension;

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine;
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine;

import java.util.ArrayList;
import java.util.List;

public class TUIConferenceListManager {
    public enum ConferenceStatus { NONE, NOT_STARTED, RUNNING }

    public enum ConferenceCancelReason { CANCELLED_BY_ADMIN, REMOVED_FROM_ATTENDEES }

    public enum ConferenceModifyFlag { ROOM_NAME, SCHEDULE_START_TIME, SCHEDULE_END_TIME }

    public static class ConferenceInfo {
        public TUIRoomDefine.RoomInfo basicRoomInfo = new TUIRoomDefine.RoomInfo();
        public long scheduleStartTime;
        public long scheduleEndTime;
        public ConferenceStatus status = ConferenceStatus.NONE;
        public List<TUIRoomDefine.UserInfo> scheduleAttendees = new ArrayList<>();
    }

    public static class ScheduledAttendeesResult {
        public String cursor = "";
        public int totalCount;
        public List<TUIRoomDefine.UserInfo> scheduleAttendees = new ArrayList<>();
    }

    public static class ScheduledConferenceListResult {
        public String cursor = "";
        public List<ConferenceInfo> conferenceInfoList = new ArrayList<>();
    }

    public interface FetchConferenceInfoCallback {
        void onSuccess(ConferenceInfo conferenceInfo);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledAttendeesCallback {
        void onSuccess(ScheduledAttendeesResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public interface FetchScheduledConferenceListCallback {
        void onSuccess(ScheduledConferenceListResult result);

        void onError(TUICommonDefine.Error error, String message);
    }

    public abstract static class Observer {
        public void onConferenceScheduled(ConferenceInfo conferenceInfo) {}

        public void onConferenceWillStart(ConferenceInfo conferenceInfo) {}

        public void onConferenceDidCancelled(ConferenceInfo conferenceInfo, ConferenceCancelReason reason, TUIRoomDefine.UserInfo operateUser) {}

        public void onConferenceInfoChanged(ConferenceInfo conferenceInfo, List<ConferenceModifyFlag> modifyFlagList) {}

        public void onScheduleAttendeesUpdated(ConferenceInfo conferenceInfo, List<TUIRoomDefine.UserInfo> leftUsers, List<TUIRoomDefine.UserInfo> joinedUsers) {}

        public void onConferenceStatusUpdated(ConferenceInfo conferenceInfo, ConferenceStatus status) {}

        public void onConferenceOwnerChanged(ConferenceInfo conferenceInfo, TUIRoomDefine.UserInfo newOwner, TUIRoomDefine.UserInfo oldOwner) {}
    }
}
