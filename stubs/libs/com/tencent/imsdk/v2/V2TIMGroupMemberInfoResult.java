// Stand-in for the Tencent IM SDK (V2TIM): a page of group members.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberInfoResult {
    long nextSeq;
    List<V2TIMGroupMemberFullInfo> memberInfoList;

    public V2TIMGroupMemberInfoResult() {}

    public long getNextSeq() { return nextSeq; }
    public void setNextSeq(long nextSeq) { this.nextSeq = nextSeq; }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() { return memberInfoList; }
    public void setMemberInfoList(List<V2TIMGroupMemberFullInfo> memberInfoList) { this.memberInfoList = memberInfoList; }
}
