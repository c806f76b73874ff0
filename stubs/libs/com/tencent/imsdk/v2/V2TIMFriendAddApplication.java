// Stand-in for the Tencent IM SDK (V2TIM): a request to add a friend.
package com.tencent.imsdk.v2;

public class V2TIMFriendAddApplication {
    String userID;
    String friendRemark;
    String addWording;
    String addSource;
    int addType;

    public V2TIMFriendAddApplication() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public String getFriendRemark() { return friendRemark; }
    public void setFriendRemark(String friendRemark) { this.friendRemark = friendRemark; }

    public String getAddWording() { return addWording; }
    public void setAddWording(String addWording) { this.addWording = addWording; }

    public String getAddSource() { return addSource; }
    public void setAddSource(String addSource) { this.addSource = addSource; }

    public int getAddType() { return addType; }
    public void setAddType(int addType) { this.addType = addType; }

    public V2TIMFriendAddApplication(String userID) { this.userID = userID; }
}
