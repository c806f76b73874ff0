// Stand-in for the Tencent IM SDK (V2TIM): a peer's receive option.
package com.tencent.imsdk.v2;

public class V2TIMReceiveMessageOptInfo {
    String userID;
    int c2CReceiveMessageOpt;

    public V2TIMReceiveMessageOptInfo() {}

    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }

    public int getC2CReceiveMessageOpt() { return c2CReceiveMessageOpt; }
    public void setC2CReceiveMessageOpt(int c2CReceiveMessageOpt) { this.c2CReceiveMessageOpt = c2CReceiveMessageOpt; }
}
