// Stand-in for the IM service's server-side REST API (im_open_login_svc account_import, group_open_http_svc create_group / forbid_send_msg, openim sendmsg, sns black_list_add / black_list_delete), which the
// app's own server calls to open a live room's chat group and mute its members, to post a message from one user to another and to mark it
// read by its receiver, and to keep each user's block list; the backend stand-in calls it in process. Not part of the SDK.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMServerApi {
    private IMServerApi() {}

    /** Opens group [groupID] of [groupType] owned by [ownerUserID], which anyone may join; runs on the main thread. */
    public static void createGroup(String groupType, String groupID, String ownerUserID, String name) {
        IMStore store = IMStore.get();
        store.post(() -> {
            if (store.groups.containsKey(groupID)) return;
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.groupID = groupID;
            info.groupType = groupType;
            info.groupName = name;
            info.owner = ownerUserID;
            info.groupAddOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
            info.createTime = store.now();
            Map<String, V2TIMGroupMemberFullInfo> m = new LinkedHashMap<>();
            m.put(ownerUserID, store.member(ownerUserID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER));
            info.memberCount = m.size();
            store.groups.put(groupID, info);
            store.members.put(groupID, m);
        });
    }

    /** Mutes [userID] in group [groupID] for [seconds], 0 lifting it (forbid_send_msg): the group keeps it for that user,
     * so it still holds when they quit the group and join again. */
    public static void muteGroupMember(String groupID, String userID, long seconds) {
        IMStore store = IMStore.get();
        store.post(() -> {
            long until = seconds <= 0 ? 0 : store.now() + seconds;
            store.muteUntil.computeIfAbsent(groupID, k -> new LinkedHashMap<>()).put(userID, until);
            V2TIMGroupMemberFullInfo member = store.members.getOrDefault(groupID, new LinkedHashMap<>()).get(userID);
            if (member != null) member.muteUntil = until;
        });
    }

    /** Imports account [userID] with its nickname, as the app's server does when a user registers (account_import). */
    public static void importAccount(String userID, String nickName) {
        // No app runs on this JVM (the backend's own tests): there is no IM service to import into.
        if (android.os.Looper.getMainLooper() == null) return;
        IMStore store = IMStore.get();
        store.post(() -> store.user(userID).nickName = nickName);
    }

    /** [userID] blocks (or, with [blocked] false, unblocks) [targetUserID] (sns black_list_add / black_list_delete):
     * one-to-one messages from the target to the user are refused while blocked. */
    public static void setBlocked(String userID, String targetUserID, boolean blocked) {
        IMStore store = IMStore.get();
        store.post(() -> {
            if (blocked) store.account(userID).blackList.add(targetUserID); else store.account(userID).blackList.remove(targetUserID);
        });
    }

    /** A custom message from [fromUserID] to [toUserID], kept with both users as the SDK's own sends are. */
    public static void sendCustomMessage(String fromUserID, String toUserID, byte[] data, String cloudCustomData, boolean needReadReceipt) {
        IMStore store = IMStore.get();
        store.post(() -> {
            V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
            m.customElem = new V2TIMCustomElem();
            m.customElem.data = data;
            m.cloudCustomData = cloudCustomData;
            m.needReadReceipt = needReadReceipt;
            m.sender = fromUserID;
            m.isSelf = true;
            m.userID = toUserID;
            m.isRead = true;
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            V2TIMUserFullInfo u = store.user(fromUserID);
            m.nickName = u.nickName;
            m.faceUrl = u.faceUrl;
            store.store(store.account(fromUserID), m, fromUserID.equals(store.loginUser));
            store.deliver(m, toUserID);
        });
    }

    /** [toUserID] has read the message [fromUserID] posted with [cloudCustomData]: its read receipt goes to the sender
     * (and to the sender's listeners while that account is logged in here). */
    public static void markPeerRead(String fromUserID, String toUserID, String cloudCustomData) {
        IMStore store = IMStore.get();
        store.post(() -> {
            IMStore.Account sender = store.account(fromUserID);
            List<V2TIMMessageReceipt> receipts = new ArrayList<>();
            for (V2TIMMessage m : sender.messages.getOrDefault(IMStore.c2cId(toUserID), new ArrayList<>())) {
                if (!cloudCustomData.equals(m.cloudCustomData)) continue;
                sender.peerRead.add(m.msgID);
                V2TIMMessageReceipt r = new V2TIMMessageReceipt();
                r.msgID = m.msgID;
                r.userID = toUserID;
                r.isPeerRead = true;
                r.timestamp = store.now();
                receipts.add(r);
            }
            if (sender != store.current || !store.loggedIn() || receipts.isEmpty()) return;
            for (V2TIMAdvancedMsgListener l : store.msgListeners) l.onRecvMessageReadReceipts(receipts);
        });
    }

    /** The one-to-one message [fromUserID] posted to [toUserID] with [cloudCustomData] now carries [newCloudCustomData],
     * in both users' copies (modify_c2c_msg). */
    public static void modifyC2CMessage(String fromUserID, String toUserID, String cloudCustomData, String newCloudCustomData) {
        IMStore store = IMStore.get();
        store.post(() -> {
            List<V2TIMMessage> copies = new ArrayList<>(store.account(fromUserID).messages.getOrDefault(IMStore.c2cId(toUserID), new ArrayList<>()));
            copies.addAll(store.account(toUserID).messages.getOrDefault(IMStore.c2cId(fromUserID), new ArrayList<>()));
            for (V2TIMMessage m : copies) if (cloudCustomData.equals(m.cloudCustomData)) m.cloudCustomData = newCloudCustomData;
        });
    }

    /** A custom message from the server (the app's administrator account) into group [groupID] (group_open_http_svc
     * send_group_msg), delivered to the group's members like any group message. */
    public static void sendGroupCustomMessage(String groupID, byte[] data) {
        IMStore store = IMStore.get();
        store.post(() -> {
            Map<String, V2TIMGroupMemberFullInfo> members = store.members.get(groupID);
            if (members == null) return;
            V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
            m.customElem = new V2TIMCustomElem();
            m.customElem.data = data;
            m.sender = "administrator";
            m.groupID = groupID;
            m.timestamp = store.now();
            for (String member : members.keySet()) store.deliver(m, member);
        });
    }
}
