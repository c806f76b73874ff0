// Stand-in for the Tencent IM SDK (V2TIM): one changed member (mute).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
    String userID;
    long muteTime;

    public V2TIMGroupMemberChangeInfo() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public long getMuteTime() { return muteTime; }
    public void setMuteTime(long muteTime) { this.muteTime = muteTime; }
}
