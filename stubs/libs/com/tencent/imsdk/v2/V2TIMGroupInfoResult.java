// Stand-in for the Tencent IM SDK (V2TIM): one result of getGroupsInfo.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    int resultCode;
    String resultMessage;
    V2TIMGroupInfo groupInfo;

    public V2TIMGroupInfoResult() {}

    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }

    public String getResultMessage() { return resultMessage; }
    public void setResultMessage(String resultMessage) { this.resultMessage = resultMessage; }

    public V2TIMGroupInfo getGroupInfo() { return groupInfo; }
    public void setGroupInfo(V2TIMGroupInfo groupInfo) { this.groupInfo = groupInfo; }
}
