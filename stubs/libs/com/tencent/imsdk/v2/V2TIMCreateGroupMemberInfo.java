// Stand-in for the Tencent IM SDK (V2TIM): a member given to createGroup.
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role;

    public V2TIMCreateGroupMemberInfo() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
}
