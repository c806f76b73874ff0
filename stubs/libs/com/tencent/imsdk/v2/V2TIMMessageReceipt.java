// Stand-in for the Tencent IM SDK (V2TIM): a read receipt.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    String msgID;
    String userID;
    long timestamp;
    boolean isPeerRead;
    String groupID;
    long readCount;
    long unreadCount;

    public V2TIMMessageReceipt() {}

    public String getMsgID() { return msgID; }
    public void setMsgID(String msgID) { this.msgID = msgID; }

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public boolean isPeerRead() { return isPeerRead; }
    public void setPeerRead(boolean isPeerRead) { this.isPeerRead = isPeerRead; }

    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }

    public long getReadCount() { return readCount; }
    public void setReadCount(long readCount) { this.readCount = readCount; }

    public long getUnreadCount() { return unreadCount; }
    public void setUnreadCount(long unreadCount) { this.unreadCount = unreadCount; }
}
