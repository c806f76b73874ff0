// Stand-in for the Tencent IM SDK (V2TIM): one result of invite/kick.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    public static final int OPERATION_RESULT_FAIL = 0;
    public static final int OPERATION_RESULT_SUCC = 1;
    public static final int OPERATION_RESULT_INVALID = 2;
    public static final int OPERATION_RESULT_PENDING = 3;

    String memberID;
    int result;

    public V2TIMGroupMemberOperationResult() {}

    public String getMemberID() { return memberID; }
    public void setMemberID(String memberID) { this.memberID = memberID; }

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
}
