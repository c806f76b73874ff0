// Stand-in for the Tencent IM SDK (V2TIM): groups, members and join requests, in memory.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    static final V2TIMGroupManager INSTANCE = new V2TIMGroupManager();
    private static final int PAGE = 100;
    private final IMStore store = IMStore.get();

    protected V2TIMGroupManager() {}

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        if (!store.loggedIn()) { store.fail(callback, IMStore.ERR_SDK_NOT_LOGGED_IN, "not logged in"); return; }
        // The group type is never checked here, whereas the SDK rejects a group created with no
        // type or an unknown one.
        String id = info.groupID != null && !info.groupID.isEmpty() ? info.groupID : "@TGS#" + store.newId();
        if (store.groups.containsKey(id)) { store.fail(callback, IMStore.ERR_INVALID_PARAMETERS, "group exists"); return; }
        info.groupID = id;
        info.owner = store.loginUser;
        info.createTime = store.now();
        Map<String, V2TIMGroupMemberFullInfo> m = new LinkedHashMap<>();
        m.put(store.loginUser, store.member(store.loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER));
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo c : memberList) {
                if (c.userID == null || m.containsKey(c.userID)) continue;
                int role = c.role == 0 ? V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER : c.role;
                m.put(c.userID, store.member(c.userID, role));
            }
        }
        info.memberCount = m.size();
        store.groups.put(id, info);
        store.members.put(id, m);
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onGroupCreated(id); });
        store.succeed(callback, id);
    }

    /**
     * No login check is made here, unlike the SDK, which fails this call when no user is logged
     * in.
     */
    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, V2TIMGroupMemberFullInfo>> e : store.members.entrySet()) {
            V2TIMGroupMemberFullInfo self = e.getValue().get(store.loginUser);
            if (self == null) continue;
            V2TIMGroupInfo g = store.groups.get(e.getKey());
            g.role = self.role;
            list.add(g);
        }
        store.succeed(callback, list);
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> list = new ArrayList<>();
        for (String id : groupIDList) {
            V2TIMGroupInfoResult r = new V2TIMGroupInfoResult();
            V2TIMGroupInfo g = store.groups.get(id);
            if (g == null) {
                r.resultCode = IMStore.ERR_NOT_FOUND;
                r.resultMessage = "group not found";
                g = new V2TIMGroupInfo();
                g.groupID = id;
            } else {
                V2TIMGroupMemberFullInfo self = store.members.get(id).get(store.loginUser);
                g.role = self == null ? 0 : self.role;
            }
            r.groupInfo = g;
            list.add(r);
        }
        store.succeed(callback, list);
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMGroupInfo g = store.groups.get(info.groupID);
        if (g == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        if (!isAdmin(info.groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "no permission"); return; }
        // The all-muted flag in info is never applied here, while the SDK's setGroupInfo mutes or
        // unmutes the whole group when setAllMuted was called on it.
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        if (info.groupName != null) { g.groupName = info.groupName; changes.add(change(1, info.groupName)); }
        if (info.introduction != null) { g.introduction = info.introduction; changes.add(change(2, info.introduction)); }
        if (info.notification != null) { g.notification = info.notification; changes.add(change(3, info.notification)); }
        if (info.faceUrl != null) { g.faceUrl = info.faceUrl; changes.add(change(4, info.faceUrl)); }
        if (info.addOptSet && info.groupAddOpt != g.groupAddOpt) { g.groupAddOpt = info.groupAddOpt; changes.add(change(7, null)); }
        if (info.approveOptSet && info.groupApproveOpt != g.groupApproveOpt) { g.groupApproveOpt = info.groupApproveOpt; changes.add(change(12, null)); }
        // The server renames the group's conversation in every member's account; the logged-in one hears of it.
        for (String member : store.members.get(g.groupID).keySet()) {
            V2TIMConversation c = store.account(member).conversations.get(IMStore.groupId(g.groupID));
            if (c == null) continue;
            c.showName = g.groupName;
            c.faceUrl = g.faceUrl;
            if (store.account(member) == store.current) store.notifyConversationChanged(c);
        }
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onGroupInfoChanged(g.groupID, changes); });
        store.succeed(callback);
    }

    public void muteAllGroupMembers(String groupID, boolean isMute, V2TIMCallback callback) {
        V2TIMGroupInfo g = store.groups.get(groupID);
        if (g == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        if (!isAdmin(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "no permission"); return; }
        g.isAllMuted = isMute;
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onAllGroupMembersMuted(groupID, isMute); });
        store.succeed(callback);
    }

    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        if (m == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        List<V2TIMGroupMemberFullInfo> all = new ArrayList<>();
        for (V2TIMGroupMemberFullInfo info : m.values()) {
            boolean keep = filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ALL
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER && info.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER)
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN && info.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN)
                    || (filter == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON && info.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            if (keep) all.add(info.copy());
        }
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + PAGE, all.size());
        V2TIMGroupMemberInfoResult r = new V2TIMGroupMemberInfoResult();
        r.memberInfoList = new ArrayList<>(all.subList(from, to));
        r.nextSeq = to >= all.size() ? 0 : to;
        store.succeed(callback, r);
    }

    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        if (m == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (String id : memberList) {
            V2TIMGroupMemberFullInfo info = m.get(id);
            if (info != null) list.add(info.copy());
        }
        store.succeed(callback, list);
    }

    public void setGroupMemberInfo(String groupID, V2TIMGroupMemberFullInfo info, V2TIMCallback callback) {
        V2TIMGroupMemberFullInfo member = find(groupID, info.userID);
        if (member == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        if (!info.userID.equals(store.loginUser) && !isAdmin(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "no permission"); return; }
        if (info.nameCard != null) member.nameCard = info.nameCard;
        if (info.customInfo != null) member.customInfo = info.customInfo;
        store.succeed(callback);
    }

    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        V2TIMGroupMemberFullInfo member = find(groupID, userID);
        if (member == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        if (!isAdmin(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "no permission"); return; }
        member.muteUntil = seconds <= 0 ? 0 : store.now() + seconds;
        V2TIMGroupMemberChangeInfo change = new V2TIMGroupMemberChangeInfo();
        change.userID = userID;
        change.muteTime = seconds;
        List<V2TIMGroupMemberChangeInfo> changes = new ArrayList<>();
        changes.add(change);
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onMemberInfoChanged(groupID, changes); });
        store.succeed(callback);
    }

    public void setGroupMemberRole(String groupID, String userID, int role, V2TIMCallback callback) {
        V2TIMGroupMemberFullInfo member = find(groupID, userID);
        if (member == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        if (!isOwner(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "only the owner may set roles"); return; }
        member.role = role;
        V2TIMGroupMemberFullInfo op = find(groupID, store.loginUser);
        List<V2TIMGroupMemberInfo> list = new ArrayList<>();
        list.add(member);
        boolean grant = role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
        store.post(() -> {
            for (V2TIMGroupListener l : store.groupListeners) {
                if (grant) l.onGrantAdministrator(groupID, op, list); else l.onRevokeAdministrator(groupID, op, list);
            }
        });
        store.succeed(callback);
    }

    public void transferGroupOwner(String groupID, String userID, V2TIMCallback callback) {
        V2TIMGroupMemberFullInfo member = find(groupID, userID);
        if (member == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        if (!isOwner(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "only the owner may transfer"); return; }
        find(groupID, store.loginUser).role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
        member.role = V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
        store.groups.get(groupID).owner = userID;
        List<V2TIMGroupChangeInfo> changes = new ArrayList<>();
        changes.add(change(5, userID));
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onGroupInfoChanged(groupID, changes); });
        store.succeed(callback);
    }

    public void kickGroupMember(String groupID, List<String> memberList, String reason, int duration,
                                V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        // The reason and duration arguments are ignored here, whereas the SDK sends them with the
        // kick request to the service.
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        if (m == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        if (!isAdmin(groupID)) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "no permission"); return; }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> kicked = new ArrayList<>();
        for (String id : memberList) {
            V2TIMGroupMemberFullInfo removed = id.equals(store.loginUser) ? null : m.remove(id);
            if (removed != null) kicked.add(removed);
            results.add(op(id, removed != null ? V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC
                    : V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID));
        }
        store.groups.get(groupID).memberCount = m.size();
        V2TIMGroupMemberFullInfo op = m.get(store.loginUser);
        if (!kicked.isEmpty()) store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onMemberKicked(groupID, op, kicked); });
        store.succeed(callback, results);
    }

    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        if (m == null || !m.containsKey(store.loginUser)) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        List<V2TIMGroupMemberOperationResult> results = new ArrayList<>();
        List<V2TIMGroupMemberInfo> invited = new ArrayList<>();
        // A plain member's invitation into a group whose invitations need approval waits for its owner or admins.
        boolean needsApproval = store.groups.get(groupID).groupApproveOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH && !isAdmin(groupID);
        for (String id : userList) {
            if (m.containsKey(id)) {
                results.add(op(id, V2TIMGroupMemberOperationResult.OPERATION_RESULT_INVALID));
                continue;
            }
            if (needsApproval) {
                V2TIMGroupApplication a = new V2TIMGroupApplication();
                a.groupID = groupID;
                a.fromUser = store.loginUser;
                a.fromUserNickName = store.user(store.loginUser).nickName;
                a.fromUserFaceUrl = store.user(store.loginUser).faceUrl;
                a.toUser = id;
                a.addTime = store.now();
                a.applicationType = V2TIMGroupApplication.V2TIM_GROUP_INVITE_APPLICATION_NEED_APPROVED_BY_ADMIN;
                store.groupApplications.add(a);
                store.groupApplicationUnread++;
                results.add(op(id, V2TIMGroupMemberOperationResult.OPERATION_RESULT_PENDING));
                continue;
            }
            V2TIMGroupMemberFullInfo info = store.member(id, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            m.put(id, info);
            invited.add(info);
            results.add(op(id, V2TIMGroupMemberOperationResult.OPERATION_RESULT_SUCC));
        }
        store.groups.get(groupID).memberCount = m.size();
        V2TIMGroupMemberFullInfo op = m.get(store.loginUser);
        if (!invited.isEmpty()) store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onMemberInvited(groupID, op, invited); });
        store.succeed(callback, results);
    }

    public void getGroupApplicationList(V2TIMValueCallback<V2TIMGroupApplicationResult> callback) {
        V2TIMGroupApplicationResult r = new V2TIMGroupApplicationResult();
        // The requests of the groups that the user owns or administers.
        r.groupApplicationList = new ArrayList<>();
        for (V2TIMGroupApplication a : store.groupApplications) if (isAdmin(a.groupID)) r.groupApplicationList.add(a);
        r.unreadCount = store.groupApplicationUnread;
        store.succeed(callback, r);
    }

    public void acceptGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, true, callback);
    }

    public void refuseGroupApplication(V2TIMGroupApplication application, String reason, V2TIMCallback callback) {
        handle(application, reason, false, callback);
    }

    public void setGroupApplicationRead(V2TIMCallback callback) {
        store.groupApplicationUnread = 0;
        store.succeed(callback);
    }

    // ---- helpers ----
    private void handle(V2TIMGroupApplication application, String reason, boolean accept, V2TIMCallback callback) {
        V2TIMGroupApplication found = null;
        for (Iterator<V2TIMGroupApplication> it = store.groupApplications.iterator(); it.hasNext(); ) {
            V2TIMGroupApplication a = it.next();
            if (a.groupID.equals(application.groupID) && a.fromUser.equals(application.fromUser)
                    && java.util.Objects.equals(a.toUser, application.toUser)) { found = a; break; }
        }
        if (found == null || !isAdmin(found.groupID)) { store.fail(callback, IMStore.ERR_NOT_FOUND, "no such request"); return; }
        found.handleStatus = V2TIMGroupApplication.V2TIM_GROUP_APPLICATION_HANDLE_STATUS_HANDLED_BY_SELF;
        found.handleResult = accept ? 1 : 0;
        found.handledMsg = reason;
        if (accept) {
            Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(found.groupID);
            // An invitation brings in the invitee; a join request its sender.
            String joiner = found.applicationType == V2TIMGroupApplication.V2TIM_GROUP_INVITE_APPLICATION_NEED_APPROVED_BY_ADMIN ? found.toUser : found.fromUser;
            V2TIMGroupMemberFullInfo info = store.member(joiner, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            m.put(joiner, info);
            store.groups.get(found.groupID).memberCount = m.size();
            List<V2TIMGroupMemberInfo> entered = new ArrayList<>();
            entered.add(info);
            String groupID = found.groupID;
            store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onMemberEnter(groupID, entered); });
        }
        store.succeed(callback);
    }

    private V2TIMGroupMemberFullInfo find(String groupID, String userID) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        return m == null || userID == null ? null : m.get(userID);
    }

    private boolean isOwner(String groupID) {
        V2TIMGroupMemberFullInfo self = find(groupID, store.loginUser);
        return self != null && self.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
    }

    private boolean isAdmin(String groupID) {
        V2TIMGroupMemberFullInfo self = find(groupID, store.loginUser);
        return self != null && self.role >= V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
    }

    private static V2TIMGroupChangeInfo change(int type, String value) {
        V2TIMGroupChangeInfo c = new V2TIMGroupChangeInfo();
        c.type = type;
        c.value = value;
        return c;
    }

    private static V2TIMGroupMemberOperationResult op(String id, int result) {
        V2TIMGroupMemberOperationResult r = new V2TIMGroupMemberOperationResult();
        r.memberID = id;
        r.result = result;
        return r;
    }

    /** Receive option of a group: 0 receives, 2 mutes, 3 mutes all but mentions; kept on the group and its conversation. */
    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        V2TIMGroupInfo g = store.groups.get(groupID);
        if (g == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        g.recvOpt = opt;
        V2TIMConversation c = store.current.conversations.get(IMStore.groupId(groupID));
        if (c != null) { c.recvOpt = opt; store.notifyConversationChanged(c); }
        store.succeed(callback);
    }
}
