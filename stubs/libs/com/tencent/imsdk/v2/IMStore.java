// Stand-in for the Tencent IM SDK (V2TIM): the in-memory state behind the managers, as the IM server keeps it:
// users and groups shared, and each account's own friends, friend requests, conversations and messages. A message
// sent is delivered to its receivers' accounts (and to the listeners while that account is logged in here);
// callbacks run asynchronously on the main thread like the SDK's.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class IMStore {
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_NOT_FOUND = 6019;
    static final int ERR_NO_PERMISSION = 10007;
    static final int ERR_FRIEND_DENY = 30516;
    static final int ERR_FRIEND_PENDING = 30539;
    /** A one-to-one message to a user who has blocked the sender. */
    static final int ERR_SVR_MSG_IN_PEER_BLACKLIST = 20007;

    private static final IMStore INSTANCE = new IMStore();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    String loginUser;
    int loginStatus = V2TIMManager.V2TIM_STATUS_LOGOUT;
    final Map<String, V2TIMUserFullInfo> users = new LinkedHashMap<>();
    final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    final Map<String, Map<String, V2TIMGroupMemberFullInfo>> members = new LinkedHashMap<>();
    /** Each group's mutes by user (when they end, in seconds), kept while the user is out of the group. */
    final Map<String, Map<String, Long>> muteUntil = new LinkedHashMap<>();
    final List<V2TIMGroupApplication> groupApplications = new ArrayList<>();
    int groupApplicationUnread;

    /** One account's own state on the server. */
    static final class Account {
        final Map<String, V2TIMFriendInfo> friends = new LinkedHashMap<>();
        final List<V2TIMFriendApplication> friendApplications = new ArrayList<>();
        int friendApplicationUnread;
        final Map<String, Integer> c2cReceiveOpt = new LinkedHashMap<>();
        final Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
        final Map<String, List<V2TIMMessage>> messages = new LinkedHashMap<>();
        /** Ids of the messages sent here that their receiver has read (read receipts). */
        final java.util.Set<String> peerRead = new java.util.HashSet<>();
        /** Users this account has blocked: their one-to-one messages to it are refused. */
        final java.util.Set<String> blackList = new java.util.HashSet<>();
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** The logged-in account's state (an empty one while nobody is logged in). */
    Account current = new Account();

    final List<V2TIMFriendshipListener> friendshipListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    static IMStore get() { return INSTANCE; }

    String newId() { return Long.toHexString(ids.incrementAndGet()); }

    long now() { return System.currentTimeMillis() / 1000; }

    void post(Runnable r) { main.post(r); }

    void succeed(V2TIMCallback cb) { if (cb != null) post(cb::onSuccess); }

    <T> void succeed(V2TIMValueCallback<T> cb, T value) { if (cb != null) post(() -> cb.onSuccess(value)); }

    void fail(V2TIMCallback cb, int code, String desc) { if (cb != null) post(() -> cb.onError(code, desc)); }

    <T> void fail(V2TIMValueCallback<T> cb, int code, String desc) { if (cb != null) post(() -> cb.onError(code, desc)); }

    Account account(String userID) {
        Account a = accounts.get(userID);
        if (a == null) {
            a = new Account();
            accounts.put(userID, a);
        }
        return a;
    }

    boolean loggedIn() { return loginUser != null && loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED; }

    V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo u = users.get(userID);
        if (u == null) {
            u = new V2TIMUserFullInfo();
            u.userID = userID;
            u.allowType = V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM;
            users.put(userID, u);
        }
        return u;
    }

    V2TIMGroupMemberFullInfo member(String userID, int role) {
        V2TIMUserFullInfo u = user(userID);
        V2TIMGroupMemberFullInfo m = new V2TIMGroupMemberFullInfo();
        m.userID = userID;
        m.nickName = u.nickName;
        m.faceUrl = u.faceUrl;
        // The remark comes from whichever account is logged in when this entry is made, and every
        // later viewer sees it, whereas the SDK gives each user the remark that user has set.
        V2TIMFriendInfo f = current.friends.get(userID);
        m.friendRemark = f == null ? null : f.friendRemark;
        m.role = role;
        m.joinTime = now();
        return m;
    }

    // ---- conversations and messages ----
    static String c2cId(String userID) { return "c2c_" + userID; }

    static String groupId(String groupID) { return "group_" + groupID; }

    V2TIMConversation conversationFor(V2TIMMessage msg) { return conversationFor(current, msg); }

    V2TIMConversation conversationFor(Account a, V2TIMMessage msg) {
        boolean group = msg.groupID != null && !msg.groupID.isEmpty();
        String peer = group ? null : (msg.isSelf ? msg.userID : msg.sender);
        String id = group ? groupId(msg.groupID) : c2cId(peer);
        V2TIMConversation c = a.conversations.get(id);
        if (c == null) {
            c = new V2TIMConversation();
            c.conversationID = id;
            c.type = group ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C;
            if (group) {
                c.groupID = msg.groupID;
                V2TIMGroupInfo g = groups.get(msg.groupID);
                c.showName = g == null ? msg.groupID : g.groupName;
                c.faceUrl = g == null ? null : g.faceUrl;
                c.groupType = g == null ? null : g.groupType;
            } else {
                c.userID = peer;
                V2TIMUserFullInfo u = user(peer);
                V2TIMFriendInfo f = a.friends.get(peer);
                c.showName = f != null && f.friendRemark != null && !f.friendRemark.isEmpty() ? f.friendRemark
                        : (u.nickName != null && !u.nickName.isEmpty() ? u.nickName : peer);
                c.faceUrl = u.faceUrl;
                Integer opt = a.c2cReceiveOpt.get(peer);
                c.recvOpt = opt == null ? 0 : opt;
            }
            a.conversations.put(id, c);
        }
        return c;
    }

    /** A conversation for "c2c_<user>" or "group_<group>" that has no messages yet; null for another id. */
    V2TIMConversation emptyConversation(String conversationID) {
        V2TIMMessage probe = new V2TIMMessage();
        if (conversationID.startsWith("c2c_")) {
            probe.userID = conversationID.substring(4);
            probe.isSelf = true;
        } else if (conversationID.startsWith("group_")) {
            probe.groupID = conversationID.substring(6);
        } else {
            return null;
        }
        V2TIMConversation existing = current.conversations.get(conversationID);
        V2TIMConversation c = conversationFor(probe);
        if (existing == null) current.conversations.remove(conversationID);
        return c;
    }

    /** Stores a message in its conversation and tells the listeners. */
    void store(V2TIMMessage msg, boolean incoming) { store(current, msg, incoming); }

    /** Stores a message in account [a]'s conversation; its listeners hear of it only while [a] is logged in. */
    void store(Account a, V2TIMMessage msg, boolean incoming) {
        msg.timestamp = msg.timestamp == 0 ? now() : msg.timestamp;
        V2TIMConversation c = conversationFor(a, msg);
        boolean isNew = !a.messages.containsKey(c.conversationID);
        List<V2TIMMessage> list = a.messages.get(c.conversationID);
        if (list == null) {
            list = new ArrayList<>();
            a.messages.put(c.conversationID, list);
        }
        msg.seq = list.size() + 1;
        list.add(msg);
        c.lastMessage = msg;
        if (msg.groupID != null && groups.containsKey(msg.groupID)) groups.get(msg.groupID).lastMessageTime = msg.timestamp;
        c.orderKey = msg.timestamp * 1000 + msg.seq;
        if (incoming && !msg.isSelf && !msg.excludedFromUnreadCount) c.unreadCount++;
        if (a != current || !loggedIn()) return;
        List<V2TIMConversation> changed = new ArrayList<>();
        changed.add(c);
        long total = totalUnread();
        post(() -> {
            if (incoming) for (V2TIMAdvancedMsgListener l : msgListeners) l.onRecvNewMessage(msg);
            for (V2TIMConversationListener l : conversationListeners) {
                if (isNew) l.onNewConversation(changed); else l.onConversationChanged(changed);
                l.onTotalUnreadMessageCountChanged(total);
            }
        });
    }

    long totalUnread() {
        long n = 0;
        for (V2TIMConversation c : current.conversations.values()) n += c.unreadCount;
        return n;
    }

    /** The server hands [sent] to the account of [receiverID]: a copy there, received from its sender. */
    void deliver(V2TIMMessage sent, String receiverID) {
        if (receiverID == null || receiverID.equals(sent.sender)) return;
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = sent.msgID;
        m.timestamp = sent.timestamp;
        m.sender = sent.sender;
        m.nickName = sent.nickName;
        m.nameCard = sent.nameCard;
        m.faceUrl = sent.faceUrl;
        m.groupID = sent.groupID;
        m.userID = sent.groupID == null ? sent.sender : null;
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        m.elemType = sent.elemType;
        m.random = sent.random;
        m.priority = sent.priority;
        m.cloudCustomData = sent.cloudCustomData;
        m.groupAtUserList.addAll(sent.groupAtUserList);
        m.excludedFromUnreadCount = sent.excludedFromUnreadCount;
        m.needReadReceipt = sent.needReadReceipt;
        m.offlinePushInfo = sent.offlinePushInfo;
        m.textElem = sent.textElem;
        // The element objects are shared with the sender's copy rather than duplicated, so a
        // change to one shows in both; on the real service each side holds its own.
        m.customElem = sent.customElem;
        m.imageElem = sent.imageElem;
        m.soundElem = sent.soundElem;
        m.videoElem = sent.videoElem;
        m.fileElem = sent.fileElem;
        m.locationElem = sent.locationElem;
        m.groupTipsElem = sent.groupTipsElem;
        m.mergerElem = sent.mergerElem;
        store(account(receiverID), m, true);
    }

    /** Makes [login] the logged-in account: its own state becomes the current one. */
    void switchTo(String login) {
        current = login == null ? new Account() : account(login);
    }

    V2TIMMessage newMessage(int elemType) {
        V2TIMMessage m = new V2TIMMessage();
        m.msgID = newId();
        m.elemType = elemType;
        m.random = ids.incrementAndGet();
        return m;
    }

    void fillSender(V2TIMMessage m) {
        m.sender = loginUser;
        m.isSelf = true;
        V2TIMUserFullInfo u = user(loginUser);
        m.nickName = u.nickName;
        m.faceUrl = u.faceUrl;
    }

    V2TIMMessage findMessage(String msgID) {
        for (List<V2TIMMessage> list : current.messages.values()) {
            for (V2TIMMessage m : list) if (m.msgID.equals(msgID)) return m;
        }
        return null;
    }

    void notifyConversationChanged(V2TIMConversation c) {
        List<V2TIMConversation> changed = new ArrayList<>();
        changed.add(c);
        long total = totalUnread();
        post(() -> {
            for (V2TIMConversationListener l : conversationListeners) {
                l.onConversationChanged(changed);
                l.onTotalUnreadMessageCountChanged(total);
            }
        });
    }

    /** Media stays on this device: a "download" copies the local file. */
    void copyLocal(String from, String to, V2TIMDownloadCallback cb) {
        // The copy reports no progress, whereas the SDK's download calls onProgress on this
        // callback as the bytes arrive.
        new Thread(() -> {
            if (from == null || to == null) { fail(cb, ERR_NOT_FOUND, "file not found"); return; }
            File src = new File(from);
            File dst = new File(to);
            if (dst.getParentFile() != null) dst.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                succeed(cb);
            } catch (IOException e) {
                fail(cb, ERR_NOT_FOUND, e.getMessage());
            }
        }).start();
    }
}
