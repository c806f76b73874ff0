// Stand-in for the Tencent IM SDK (V2TIM): friends and friend requests of the logged-in user, in memory; a request
// that needs confirmation is recorded with both users, and its answer reaches both.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class V2TIMFriendshipManager {
    public static final int V2TIM_FRIEND_TYPE_SINGLE = V2TIMFriendInfo.V2TIM_FRIEND_TYPE_SINGLE;
    public static final int V2TIM_FRIEND_TYPE_BOTH = V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE = V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD;

    static final V2TIMFriendshipManager INSTANCE = new V2TIMFriendshipManager();
    private final IMStore store = IMStore.get();

    protected V2TIMFriendshipManager() {}

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null && !store.friendshipListeners.contains(listener)) store.friendshipListeners.add(listener);
    }

    public void removeFriendListener(V2TIMFriendshipListener listener) { store.friendshipListeners.remove(listener); }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (V2TIMFriendInfo f : store.current.friends.values()) list.add(withProfile(f));
        store.succeed(callback, list);
    }

    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> results = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMFriendInfoResult r = new V2TIMFriendInfoResult();
            V2TIMFriendInfo f = store.current.friends.get(id);
            if (f == null) {
                f = new V2TIMFriendInfo();
                f.userID = id;
                r.relation = V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
            } else {
                // Any entry in the logged-in user's list is reported as BOTH_WAY, even when the
                // other account no longer lists this user. The SDK reports the actual one-way or
                // two-way relation instead.
                r.relation = V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY;
            }
            r.friendInfo = withProfile(f);
            results.add(r);
        }
        store.succeed(callback, results);
    }

    /**
     * checkType is ignored, and resultType is only ever BOTH_WAY or NONE, read from the logged-in
     * user's own list. The SDK honours the check type and can also report IN_MY_FRIEND_LIST or
     * IN_OTHER_FRIEND_LIST.
     */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMFriendCheckResult r = new V2TIMFriendCheckResult();
            r.userID = id;
            r.resultType = store.current.friends.containsKey(id)
                    ? V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY
                    : V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
            results.add(r);
        }
        store.succeed(callback, results);
    }

    /** The target's allowType decides: added at once, refused, or left pending their confirmation. */
    public void addFriend(V2TIMFriendAddApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (!store.loggedIn()) { store.fail(callback, IMStore.ERR_SDK_NOT_LOGGED_IN, "not logged in"); return; }
        V2TIMFriendOperationResult r = result(application.userID);
        if (store.current.friends.containsKey(application.userID)) {
            r.resultInfo = "already friends";
        } else {
            int allow = store.user(application.userID).allowType;
            if (allow == V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY) {
                V2TIMFriendInfo f = new V2TIMFriendInfo();
                f.userID = application.userID;
                f.friendRemark = application.friendRemark;
                addFriends(f);
                // addType is never read here. The target always gains the logged-in user too, so
                // the friendship is two-way even for V2TIM_FRIEND_TYPE_SINGLE, which the SDK adds
                // one way only.
                befriend(application.userID, store.loginUser);
            } else if (allow == V2TIMUserFullInfo.V2TIM_FRIEND_DENY_ANY) {
                r.resultCode = IMStore.ERR_FRIEND_DENY;
                r.resultInfo = "the user refuses friend requests";
            } else {
                r.resultCode = IMStore.ERR_FRIEND_PENDING;
                r.resultInfo = "waiting for confirmation";
                request(application);
            }
        }
        store.succeed(callback, r);
    }

    public void deleteFromFriendList(List<String> userIDList, int deleteType, V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> results = new ArrayList<>();
        List<String> deleted = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMFriendOperationResult r = result(id);
            if (store.current.friends.remove(id) != null) deleted.add(id);
            if (deleteType == V2TIM_FRIEND_TYPE_BOTH) store.account(id).friends.remove(store.loginUser);
            else { r.resultCode = IMStore.ERR_NOT_FOUND; r.resultInfo = "not a friend"; }
            results.add(r);
        }
        if (!deleted.isEmpty()) store.post(() -> { for (V2TIMFriendshipListener l : store.friendshipListeners) l.onFriendListDeleted(deleted); });
        store.succeed(callback, results);
    }

    public void setFriendInfo(V2TIMFriendInfo info, V2TIMCallback callback) {
        V2TIMFriendInfo f = store.current.friends.get(info.userID);
        if (f == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "not a friend"); return; }
        if (info.friendRemark != null) f.friendRemark = info.friendRemark;
        if (info.friendCustomInfo != null) {
            if (f.friendCustomInfo == null) f.friendCustomInfo = new HashMap<>();
            f.friendCustomInfo.putAll(info.friendCustomInfo);
        }
        changed(f);
        store.succeed(callback);
    }

    public void setFriendRemark(String userID, String remark, V2TIMCallback callback) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = userID;
        info.friendRemark = remark;
        setFriendInfo(info, callback);
    }

    public void setFriendCustomInfo(String userID, Map<String, byte[]> customInfo, V2TIMCallback callback) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = userID;
        info.friendCustomInfo = customInfo == null ? new HashMap<>() : customInfo;
        setFriendInfo(info, callback);
    }

    /** Kept in the friend's custom field "Nickname". */
    public void setFriendNickname(String userID, String nickname, V2TIMCallback callback) {
        Map<String, byte[]> custom = new HashMap<>();
        custom.put("Nickname", nickname == null ? new byte[0] : nickname.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        setFriendCustomInfo(userID, custom, callback);
    }

    public void getFriendApplicationList(V2TIMValueCallback<V2TIMFriendApplicationResult> callback) {
        V2TIMFriendApplicationResult r = new V2TIMFriendApplicationResult();
        r.friendApplicationList = new ArrayList<>(store.current.friendApplications);
        r.unreadCount = store.current.friendApplicationUnread;
        store.succeed(callback, r);
    }

    /**
     * responseType is ignored: both sides always become friends. In the SDK,
     * V2TIM_FRIEND_ACCEPT_AGREE adds the relation one way only, and
     * V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD adds it both ways.
     */
    public void acceptFriendApplication(V2TIMFriendApplication application, int responseType, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (removeApplication(application.userID) == null) {
            store.fail(callback, IMStore.ERR_NOT_FOUND, "no such friend request");
            return;
        }
        V2TIMFriendInfo f = new V2TIMFriendInfo();
        f.userID = application.userID;
        addFriends(f);
        answered(application.userID);
        befriend(application.userID, store.loginUser);
        store.succeed(callback, result(application.userID));
    }

    public void refuseFriendApplication(V2TIMFriendApplication application, V2TIMValueCallback<V2TIMFriendOperationResult> callback) {
        if (removeApplication(application.userID) == null) {
            store.fail(callback, IMStore.ERR_NOT_FOUND, "no such friend request");
            return;
        }
        answered(application.userID);
        store.succeed(callback, result(application.userID));
    }

    public void deleteFriendApplication(V2TIMFriendApplication application, V2TIMCallback callback) {
        if (removeApplication(application.userID) == null) store.fail(callback, IMStore.ERR_NOT_FOUND, "no such friend request");
        else store.succeed(callback);
    }

    public void setFriendApplicationRead(V2TIMCallback callback) {
        store.current.friendApplicationUnread = 0;
        store.post(() -> { for (V2TIMFriendshipListener l : store.friendshipListeners) l.onFriendApplicationListRead(); });
        store.succeed(callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        for (String id : userIDList) {
            store.current.c2cReceiveOpt.put(id, opt);
            V2TIMConversation c = store.current.conversations.get(IMStore.c2cId(id));
            if (c != null) { c.recvOpt = opt; store.notifyConversationChanged(c); }
        }
        store.succeed(callback);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        for (String id : userIDList) {
            V2TIMReceiveMessageOptInfo info = new V2TIMReceiveMessageOptInfo();
            info.userID = id;
            Integer opt = store.current.c2cReceiveOpt.get(id);
            info.c2CReceiveMessageOpt = opt == null ? 0 : opt;
            list.add(info);
        }
        store.succeed(callback, list);
    }

    // ---- helpers ----
    private V2TIMFriendInfo withProfile(V2TIMFriendInfo f) {
        f.userProfile = store.user(f.userID);
        return f;
    }

    private V2TIMFriendOperationResult result(String userID) {
        V2TIMFriendOperationResult r = new V2TIMFriendOperationResult();
        r.userID = userID;
        return r;
    }

    private void addFriends(V2TIMFriendInfo f) {
        store.current.friends.put(f.userID, withProfile(f));
        List<V2TIMFriendInfo> added = new ArrayList<>();
        added.add(f);
        store.post(() -> { for (V2TIMFriendshipListener l : store.friendshipListeners) l.onFriendListAdded(added); });
    }

    /** Records a request that waits for the target's confirmation: come in with the target, sent out with the requester. */
    private void request(V2TIMFriendAddApplication application) {
        V2TIMUserFullInfo me = store.user(store.loginUser);
        V2TIMFriendApplication in = new V2TIMFriendApplication(store.loginUser);
        in.nickname = me.nickName;
        in.faceUrl = me.faceUrl;
        in.addTime = store.now();
        in.addSource = application.addSource;
        in.addWording = application.addWording;
        in.type = V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_COME_IN;
        IMStore.Account target = store.account(application.userID);
        target.friendApplications.removeIf(a -> store.loginUser.equals(a.userID));
        target.friendApplications.add(in);
        target.friendApplicationUnread++;
        V2TIMUserFullInfo them = store.user(application.userID);
        V2TIMFriendApplication out = new V2TIMFriendApplication(application.userID);
        out.nickname = them.nickName;
        out.faceUrl = them.faceUrl;
        out.addTime = in.addTime;
        out.addSource = application.addSource;
        out.addWording = application.addWording;
        out.type = V2TIMFriendApplication.V2TIM_FRIEND_APPLICATION_SEND_OUT;
        store.current.friendApplications.removeIf(a -> application.userID.equals(a.userID));
        store.current.friendApplications.add(out);
    }

    /** The answer reaches the requester: their request sent out to the logged-in user is settled. */
    private void answered(String requester) {
        store.account(requester).friendApplications.removeIf(a -> store.loginUser.equals(a.userID));
    }

    /** [userID]'s account (not the logged-in one) takes [friendID] as a friend. */
    private void befriend(String userID, String friendID) {
        V2TIMFriendInfo f = new V2TIMFriendInfo();
        f.userID = friendID;
        store.account(userID).friends.put(friendID, withProfile(f));
    }

    private void changed(V2TIMFriendInfo f) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        list.add(withProfile(f));
        store.post(() -> { for (V2TIMFriendshipListener l : store.friendshipListeners) l.onFriendInfoChanged(list); });
    }

    private V2TIMFriendApplication removeApplication(String userID) {
        for (Iterator<V2TIMFriendApplication> it = store.current.friendApplications.iterator(); it.hasNext(); ) {
            V2TIMFriendApplication a = it.next();
            if (a.userID.equals(userID)) {
                it.remove();
                List<String> ids = new ArrayList<>();
                ids.add(userID);
                store.post(() -> { for (V2TIMFriendshipListener l : store.friendshipListeners) l.onFriendApplicationListDeleted(ids); });
                return a;
            }
        }
        return null;
    }
}
