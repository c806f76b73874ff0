// Stand-in for the Tencent IM SDK (V2TIM): creating, sending and reading messages, kept in memory.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();
    private final IMStore store = IMStore.get();

    protected V2TIMMessageManager() {}

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !store.msgListeners.contains(listener)) store.msgListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) { store.msgListeners.remove(listener); }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        m.textElem = new V2TIMTextElem();
        m.textElem.text = text;
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) { return createCustomMessage(data, null, null); }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        m.customElem = new V2TIMCustomElem();
        m.customElem.data = data;
        m.customElem.description = description;
        m.customElem.extension = extension;
        return m;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        m.imageElem = new V2TIMImageElem();
        m.imageElem.path = imagePath;
        return m;
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND);
        m.soundElem = new V2TIMSoundElem();
        m.soundElem.path = soundPath;
        m.soundElem.uuid = m.msgID;
        m.soundElem.duration = duration;
        m.soundElem.dataSize = (int) new java.io.File(soundPath).length();
        return m;
    }

    /**
     * The type argument is ignored in this stub, while the SDK takes it as the format of the video
     * file.
     */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        m.videoElem = new V2TIMVideoElem();
        m.videoElem.videoPath = videoFilePath;
        m.videoElem.snapshotPath = snapshotPath;
        m.videoElem.duration = duration;
        return m;
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        m.fileElem = new V2TIMFileElem();
        m.fileElem.path = filePath;
        m.fileElem.fileName = fileName;
        m.fileElem.fileSize = (int) new java.io.File(filePath).length();
        return m;
    }

    public V2TIMMessage createLocationMessage(String desc, double longitude, double latitude) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION);
        m.locationElem = new V2TIMLocationElem();
        m.locationElem.desc = desc;
        m.locationElem.longitude = longitude;
        m.locationElem.latitude = latitude;
        return m;
    }

    /** A new message carrying the same content as [message], to send elsewhere. */
    public V2TIMMessage createForwardMessage(V2TIMMessage message) {
        V2TIMMessage m = store.newMessage(message.elemType);
        m.textElem = message.textElem;
        m.customElem = message.customElem;
        m.imageElem = message.imageElem;
        m.soundElem = message.soundElem;
        m.videoElem = message.videoElem;
        m.fileElem = message.fileElem;
        m.locationElem = message.locationElem;
        m.mergerElem = message.mergerElem;
        m.cloudCustomData = message.cloudCustomData;
        return m;
    }

    /**
     * compatibleText is ignored in this stub, while the SDK keeps it as the text shown by clients
     * that cannot display merged messages.
     */
    public V2TIMMessage createMergerMessage(List<V2TIMMessage> messageList, String title, List<String> abstractList, String compatibleText) {
        V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_MERGER);
        m.mergerElem = new V2TIMMergerElem();
        m.mergerElem.title = title;
        if (abstractList != null) m.mergerElem.abstractList.addAll(abstractList);
        if (messageList != null) m.mergerElem.messages.addAll(messageList);
        return m;
    }

    /** Sends to a user (receiver) or a group; the message is kept in its conversation as sent and delivered to the receivers. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // onlineUserOnly is ignored here, so such a message is still stored and delivered to every
        // receiver, whereas the SDK sends it only to users who are online and keeps no history of
        // it.
        boolean toGroup = groupID != null && !groupID.isEmpty();
        if (!store.loggedIn()) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            store.fail(callback, IMStore.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return message.msgID;
        }
        if (!toGroup && (receiver == null || receiver.isEmpty())) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            store.fail(callback, IMStore.ERR_INVALID_PARAMETERS, "no receiver");
            return message.msgID;
        }
        if (toGroup) {
            V2TIMGroupInfo g = store.groups.get(groupID);
            V2TIMGroupMemberFullInfo self = g == null ? null : store.members.get(groupID).get(store.loginUser);
            if (self == null) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                store.fail(callback, 10010, "not a member of the group");
                return message.msgID;
            }
            if (self.muteUntil > store.now() || (g.isAllMuted && self.role < V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN)) {
                message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                store.fail(callback, 10017, "muted");
                return message.msgID;
            }
            message.nameCard = self.nameCard;
        }
        store.fillSender(message);
        message.groupID = toGroup ? groupID : null;
        message.userID = toGroup ? null : receiver;
        message.priority = priority;
        message.offlinePushInfo = offlinePushInfo;
        message.isRead = true;
        if (!toGroup && store.account(receiver).blackList.contains(store.loginUser)) {
            // The server refuses it; the sender keeps it in the conversation as failed.
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            store.store(message, false);
            store.fail(callback, IMStore.ERR_SVR_MSG_IN_PEER_BLACKLIST, "发送单聊消息，被对方拉黑，禁止发送");
            return message.msgID;
        }
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        store.store(message, false);
        if (toGroup) {
            for (String member : store.members.get(groupID).keySet()) store.deliver(message, member);
        } else {
            store.deliver(message, receiver);
        }
        // A single progress of 100 is reported here, whereas the SDK reports the upload progress
        // of media messages step by step.
        if (callback != null) store.post(() -> callback.onProgress(100));
        store.succeed(callback, message);
        return message.msgID;
    }

    /** The read receipts of one-to-one messages the logged-in user sent. */
    public void getMessageReadReceipts(List<V2TIMMessage> messageList, V2TIMValueCallback<List<V2TIMMessageReceipt>> callback) {
        List<V2TIMMessageReceipt> receipts = new ArrayList<>();
        for (V2TIMMessage m : messageList) {
            V2TIMMessageReceipt r = new V2TIMMessageReceipt();
            r.msgID = m.msgID;
            r.userID = m.userID;
            r.isPeerRead = store.current.peerRead.contains(m.msgID);
            receipts.add(r);
        }
        store.succeed(callback, receipts);
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        store.succeed(callback, page(IMStore.c2cId(userID), count, lastMsg));
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        store.succeed(callback, page(IMStore.groupId(groupID), count, lastMsg));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) { markRead(IMStore.c2cId(userID), callback); }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) { markRead(IMStore.groupId(groupID), callback); }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> found = new ArrayList<>();
        for (String id : messageIDList) {
            V2TIMMessage m = store.findMessage(id);
            if (m != null) found.add(m);
        }
        store.succeed(callback, found);
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        for (V2TIMMessage m : messages) {
            for (List<V2TIMMessage> list : store.current.messages.values()) list.removeIf(x -> x.msgID.equals(m.msgID));
            m.status = V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED;
        }
        store.succeed(callback);
    }

    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMMessage m = store.findMessage(message.msgID);
        // Only the sender may revoke here and no time limit applies, unlike the SDK, whose server
        // refuses a revoke after its configured time window and lets group owners and admins
        // revoke others' messages.
        if (m == null || !m.isSelf) { store.fail(callback, IMStore.ERR_NO_PERMISSION, "cannot revoke"); return; }
        // The server revokes every copy: the sender's and its receivers'.
        for (IMStore.Account a : store.accounts.values()) {
            for (List<V2TIMMessage> list : a.messages.values()) for (V2TIMMessage x : list) if (x.msgID.equals(m.msgID)) x.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        }
        message.status = m.status;
        store.succeed(callback);
    }

    public String insertC2CMessageToLocalStorage(V2TIMMessage msg, String userID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        msg.userID = userID;
        msg.sender = sender;
        msg.isSelf = sender != null && sender.equals(store.loginUser);
        // An imported message is marked as sent in this stub, whereas the SDK gives it the
        // local-imported status (5).
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        if (!msg.isSelf) msg.userID = store.loginUser;
        store.store(msg, false);
        store.succeed(callback, msg);
        return msg.msgID;
    }

    public String insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        msg.groupID = groupID;
        msg.sender = sender;
        msg.isSelf = sender != null && sender.equals(store.loginUser);
        // As with one-to-one inserts, the stub marks the message as sent rather than giving it the
        // SDK's local-imported status.
        msg.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        store.store(msg, false);
        store.succeed(callback, msg);
        return msg.msgID;
    }

    /** Speech recognition is a cloud service this stand-in does not have: it always reports it unavailable. */
    public void convertVoiceToText(String url, String language, V2TIMValueCallback<String> callback) {
        store.fail(callback, IMStore.ERR_NO_PERMISSION, "voice to text is not available");
    }

    // ---- helpers ----
    /** Up to count messages older than lastMsg, newest first (the SDK's order). */
    private List<V2TIMMessage> page(String conversationID, int count, V2TIMMessage lastMsg) {
        List<V2TIMMessage> list = store.current.messages.get(conversationID);
        List<V2TIMMessage> result = new ArrayList<>();
        if (list == null) return result;
        int end = list.size();
        if (lastMsg != null) {
            for (int i = 0; i < list.size(); i++) if (list.get(i).msgID.equals(lastMsg.msgID)) { end = i; break; }
        }
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            if (list.get(i).status != V2TIMMessage.V2TIM_MSG_STATUS_HAS_DELETED) result.add(list.get(i));
        }
        return result;
    }

    private void markRead(String conversationID, V2TIMCallback callback) {
        V2TIMConversation c = store.current.conversations.get(conversationID);
        List<V2TIMMessage> list = store.current.messages.get(conversationID);
        if (list != null) for (V2TIMMessage m : list) m.isRead = true;
        if (c != null && c.unreadCount != 0) {
            c.unreadCount = 0;
            store.notifyConversationChanged(c);
        }
        store.succeed(callback);
    }

}
