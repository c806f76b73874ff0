// Stand-in for the Tencent IM SDK (V2TIM): a message.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;
    public static final int V2TIM_MSG_STATUS_HAS_DELETED = 4;
    /**
     * Status 5, which the SDK gives to messages imported into local storage, has no constant in
     * this stub; the insert methods of the message manager mark such messages as sent instead.
     */
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    String msgID;
    long timestamp;
    String sender;
    String nickName;
    String friendRemark;
    String nameCard;
    String faceUrl;
    String userID;
    String groupID;
    boolean isSelf;
    boolean isRead;
    boolean isPeerRead;
    int status = V2TIM_MSG_STATUS_SENDING;
    int elemType = V2TIM_ELEM_TYPE_NONE;
    long seq;
    long random;
    int priority;
    String cloudCustomData;
    String localCustomData;
    int localCustomInt;
    java.util.List<String> groupAtUserList = new java.util.ArrayList<>();
    boolean excludedFromUnreadCount;
    boolean needReadReceipt;
    V2TIMOfflinePushInfo offlinePushInfo;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;
    V2TIMVideoElem videoElem;
    V2TIMFileElem fileElem;
    V2TIMLocationElem locationElem;
    V2TIMGroupTipsElem groupTipsElem;
    V2TIMMergerElem mergerElem;

    public V2TIMMessage() {}

    public String getMsgID() { return msgID; }

    /** No content moderation runs here, so nothing is flagged. */
    public boolean hasRiskContent() { return false; }
    public long getTimestamp() { return timestamp; }
    public String getSender() { return sender; }
    public String getNickName() { return nickName; }
    public String getFriendRemark() { return friendRemark; }
    public String getNameCard() { return nameCard; }
    public String getFaceUrl() { return faceUrl; }
    public String getUserID() { return userID; }
    public String getGroupID() { return groupID; }
    public boolean isSelf() { return isSelf; }
    public boolean isRead() { return isRead; }
    public boolean isPeerRead() { return isPeerRead; }
    public int getStatus() { return status; }
    public int getElemType() { return elemType; }
    public long getSeq() { return seq; }
    public long getRandom() { return random; }
    public int getPriority() { return priority; }
    public String getCloudCustomData() { return cloudCustomData; }
    public void setCloudCustomData(String data) { cloudCustomData = data; }
    public String getLocalCustomData() { return localCustomData; }
    public void setLocalCustomData(String data) { localCustomData = data; }
    public int getLocalCustomInt() { return localCustomInt; }
    public void setLocalCustomInt(int value) { localCustomInt = value; }
    public java.util.List<String> getGroupAtUserList() { return groupAtUserList; }
    public boolean isExcludedFromUnreadCount() { return excludedFromUnreadCount; }
    public void setExcludedFromUnreadCount(boolean excluded) { excludedFromUnreadCount = excluded; }
    public boolean isNeedReadReceipt() { return needReadReceipt; }
    public void setNeedReadReceipt(boolean need) { needReadReceipt = need; }
    public V2TIMOfflinePushInfo getOfflinePushInfo() { return offlinePushInfo; }
    public V2TIMTextElem getTextElem() { return textElem; }
    public V2TIMCustomElem getCustomElem() { return customElem; }
    public V2TIMImageElem getImageElem() { return imageElem; }
    public V2TIMSoundElem getSoundElem() { return soundElem; }
    public V2TIMVideoElem getVideoElem() { return videoElem; }
    public V2TIMFileElem getFileElem() { return fileElem; }
    public V2TIMLocationElem getLocationElem() { return locationElem; }
    public V2TIMGroupTipsElem getGroupTipsElem() { return groupTipsElem; }
    public V2TIMMergerElem getMergerElem() { return mergerElem; }
}
