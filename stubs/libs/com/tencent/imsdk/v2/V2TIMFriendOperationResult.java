// Stand-in for the Tencent IM SDK (V2TIM): one result of a friend operation.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    String userID;
    int resultCode;
    String resultInfo;

    public V2TIMFriendOperationResult() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getResultInfo() { return resultInfo; }
    public void setResultInfo(String resultInfo) { this.resultInfo = resultInfo; }
}
