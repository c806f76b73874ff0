// Stand-in for the Tencent IM SDK (V2TIM): a friend entry.
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.Map;

public class V2TIMFriendInfo {
    public static final int V2TIM_FRIEND_TYPE_SINGLE = 1;
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;
    public static final int V2TIM_FRIEND_ALLOW_TYPE_NONE = 0;
    public static final int V2TIM_FRIEND_ALLOW_TYPE_ALLOW = 1;
    public static final int V2TIM_FRIEND_ALLOW_TYPE_BLACK_LIST = 2;

    String userID;
    String friendRemark;
    Map<String, byte[]> friendCustomInfo;
    List<String> friendGroups;
    V2TIMUserFullInfo userProfile;

    public V2TIMFriendInfo() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public String getFriendRemark() { return friendRemark; }
    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }

    public Map<String, byte[]> getFriendCustomInfo() { return friendCustomInfo; }
    public void setFriendCustomInfo(Map<String, byte[]> friendCustomInfo) { this.friendCustomInfo = friendCustomInfo; }

    public List<String> getFriendGroups() { return friendGroups; }
    public void setFriendGroups(List<String> friendGroups) { this.friendGroups = friendGroups; }

    public V2TIMUserFullInfo getUserProfile() { return userProfile; }
    public void setUserProfile(V2TIMUserFullInfo userProfile) { this.userProfile = userProfile; }
}
