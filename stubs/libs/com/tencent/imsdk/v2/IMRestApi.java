// Stand-in for the Tencent IM server's REST API (openim/sendmsg), which the app's own server calls to post a
// message from one user to another; here the backend stand-in calls it, and the message is delivered through IMStore.
package com.tencent.imsdk.v2;

public final class IMRestApi {
    private IMRestApi() {}

    /** A custom message from [fromUserID] to [toUserID], kept with both users as the SDK's own sends are. */
    public static void sendCustomMessage(String fromUserID, String toUserID, byte[] data, String cloudCustomData) {
        IMStore store = IMStore.get();
        store.post(() -> {
            V2TIMMessage m = store.newMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
            m.customElem = new V2TIMCustomElem();
            m.customElem.data = data;
            m.cloudCustomData = cloudCustomData;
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
}
