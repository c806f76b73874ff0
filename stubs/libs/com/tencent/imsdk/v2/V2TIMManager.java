// Stand-in for the Tencent IM SDK (V2TIM): the entry point, over the in-memory IMStore.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private final IMStore store = IMStore.get();

    protected V2TIMManager() {}

    public static V2TIMManager getInstance() { return INSTANCE; }

    public static V2TIMFriendshipManager getFriendshipManager() { return V2TIMFriendshipManager.INSTANCE; }

    public static V2TIMGroupManager getGroupManager() { return V2TIMGroupManager.INSTANCE; }

    public static V2TIMMessageManager getMessageManager() { return V2TIMMessageManager.INSTANCE; }

    public static V2TIMConversationManager getConversationManager() { return V2TIMConversationManager.INSTANCE; }

    /**
     * userSig is never checked in this stub, so any non-empty userID logs in, unlike the SDK,
     * whose server rejects a login whose user signature does not verify.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            store.fail(callback, IMStore.ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        store.loginUser = userID;
        store.loginStatus = V2TIM_STATUS_LOGINED;
        store.user(userID);
        store.switchTo(userID);
        store.succeed(callback);
        // As the SDK does after a login, the account's conversations synced from the server are reported.
        List<V2TIMConversation> synced = new ArrayList<>(store.current.conversations.values());
        long unread = store.totalUnread();
        if (!synced.isEmpty()) store.post(() -> {
            for (V2TIMConversationListener l : store.conversationListeners) {
                l.onNewConversation(synced);
                l.onTotalUnreadMessageCountChanged(unread);
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        store.loginUser = null;
        store.loginStatus = V2TIM_STATUS_LOGOUT;
        store.switchTo(null);
        store.succeed(callback);
    }

    public String getLoginUser() { return store.loginUser; }

    public int getLoginStatus() { return store.loginStatus; }

    /** Server time in seconds; the stand-in's server is this device. */
    public long getServerTime() { return store.now(); }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        if (userIDList != null) for (String id : userIDList) if (id != null && !id.isEmpty()) result.add(store.user(id));
        store.succeed(callback, result);
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (!store.loggedIn()) { store.fail(callback, IMStore.ERR_SDK_NOT_LOGGED_IN, "not logged in"); return; }
        V2TIMUserFullInfo self = store.user(store.loginUser);
        if (info.nickName != null) self.nickName = info.nickName;
        if (info.faceUrl != null) self.faceUrl = info.faceUrl;
        if (info.selfSignature != null) self.selfSignature = info.selfSignature;
        if (info.gender != 0) self.gender = info.gender;
        self.allowType = info.allowType;
        if (info.customInfo != null) self.customInfo = info.customInfo;
        store.succeed(callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        V2TIMGroupInfo group = store.groups.get(groupID);
        if (!store.loggedIn()) { store.fail(callback, IMStore.ERR_SDK_NOT_LOGGED_IN, "not logged in"); return; }
        if (group == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        // The message argument is unused here, and only the forbidding add option blocks a join,
        // so a group that needs approval takes the user in at once; in the SDK such a join sends a
        // request that an admin must approve first.
        if (group.groupAddOpt == V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID && !m.containsKey(store.loginUser)) {
            store.fail(callback, IMStore.ERR_NO_PERMISSION, "group forbids joining");
            return;
        }
        if (!m.containsKey(store.loginUser)) {
            V2TIMGroupMemberFullInfo self = store.member(store.loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            self.muteUntil = store.muteUntil.getOrDefault(groupID, new LinkedHashMap<>()).getOrDefault(store.loginUser, 0L);
            m.put(store.loginUser, self);
            group.memberCount = m.size();
            List<V2TIMGroupMemberInfo> entered = new ArrayList<>();
            entered.add(self);
            store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onMemberEnter(groupID, entered); });
        }
        store.succeed(callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        if (m == null || !m.containsKey(store.loginUser)) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a group member"); return; }
        V2TIMGroupMemberFullInfo self = m.get(store.loginUser);
        if (self.role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER && m.size() > 1) {
            store.fail(callback, IMStore.ERR_NO_PERMISSION, "the owner cannot quit");
            return;
        }
        m.remove(store.loginUser);
        store.groups.get(groupID).memberCount = m.size();
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) { l.onMemberLeave(groupID, self); l.onQuitFromGroup(groupID); } });
        store.succeed(callback);
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        Map<String, V2TIMGroupMemberFullInfo> m = store.members.get(groupID);
        V2TIMGroupMemberFullInfo self = m == null ? null : m.get(store.loginUser);
        if (self == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "group not found"); return; }
        if (self.role != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER) {
            store.fail(callback, IMStore.ERR_NO_PERMISSION, "only the owner may dismiss the group");
            return;
        }
        store.groups.remove(groupID);
        store.members.remove(groupID);
        store.post(() -> { for (V2TIMGroupListener l : store.groupListeners) l.onGroupDismissed(groupID, self); });
        store.succeed(callback);
    }

    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage msg = getMessageManager().createTextMessage(text);
        msg.priority = priority;
        getMessageManager().sendMessage(msg, null, groupID, priority, false, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override public void onProgress(int progress) {}
            @Override public void onSuccess(V2TIMMessage message) { if (callback != null) callback.onSuccess(message); }
            @Override public void onError(int code, String desc) { if (callback != null) callback.onError(code, desc); }
        });
        return msg.msgID;
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        if (listener != null && !store.groupListeners.contains(listener)) store.groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) { store.groupListeners.remove(listener); }
}
