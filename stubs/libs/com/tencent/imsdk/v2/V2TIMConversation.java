// Stand-in for the Tencent IM SDK (V2TIM): a conversation.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    String conversationID;
    int type;
    String userID;
    String groupID;
    String groupType;
    String showName;
    String faceUrl;
    int recvOpt;
    int unreadCount;
    V2TIMMessage lastMessage;
    String draftText;
    long draftTimestamp;
    boolean isPinned;
    long orderKey;
    long groupReadSequence;
    String customData;
    List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    public V2TIMConversation() {}

    public String getConversationID() { return conversationID; }
    public int getType() { return type; }
    public String getUserID() { return userID; }
    public String getGroupID() { return groupID; }
    public String getGroupType() { return groupType; }
    public String getShowName() { return showName; }
    public String getFaceUrl() { return faceUrl; }
    public int getRecvOpt() { return recvOpt; }
    public int getUnreadCount() { return unreadCount; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    public String getDraftText() { return draftText; }
    public long getDraftTimestamp() { return draftTimestamp; }
    public boolean isPinned() { return isPinned; }
    public long getOrderKey() { return orderKey; }
    public long getGroupReadSequence() { return groupReadSequence; }
    public String getCustomData() { return customData; }
    public List<V2TIMGroupAtInfo> getGroupAtInfoList() { return groupAtInfoList; }
}
