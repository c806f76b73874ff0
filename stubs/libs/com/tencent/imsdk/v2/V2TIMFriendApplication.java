// Stand-in for the Tencent IM SDK (V2TIM): a friend request.
package com.tencent.imsdk.v2;

public class V2TIMFriendApplication implements java.io.Serializable {
    public static final int V2TIM_FRIEND_APPLICATION_COME_IN = 1;
    public static final int V2TIM_FRIEND_APPLICATION_SEND_OUT = 2;
    public static final int V2TIM_FRIEND_APPLICATION_BOTH = 3;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE = 0;
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;
    public static final int V2TIM_FRIEND_ACCEPT_REJECT = 2;

    String userID;
    String nickname;
    String faceUrl;
    long addTime;
    String addSource;
    String addWording;
    int type;

    public V2TIMFriendApplication() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }

    public long getAddTime() { return addTime; }
    public void setAddTime(long addTime) { this.addTime = addTime; }

    public String getAddSource() { return addSource; }
    public void setAddSource(String addSource) { this.addSource = addSource; }

    public String getAddWording() { return addWording; }
    public void setAddWording(String addWording) { this.addWording = addWording; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public V2TIMFriendApplication(String userID) { this.userID = userID; }
}
