// Stand-in for the Tencent IM SDK (V2TIM): one result of getFriendsInfo.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    int resultCode;
    String resultInfo;
    int relation;
    V2TIMFriendInfo friendInfo;

    public V2TIMFriendInfoResult() {}

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getResultInfo() { return resultInfo; }
    public void setResultInfo(String resultInfo) { this.resultInfo = resultInfo; }

    public int getRelation() { return relation; }
    public void setRelation(int relation) { this.relation = relation; }

    public V2TIMFriendInfo getFriendInfo() { return friendInfo; }
    public void setFriendInfo(V2TIMFriendInfo friendInfo) { this.friendInfo = friendInfo; }
}
