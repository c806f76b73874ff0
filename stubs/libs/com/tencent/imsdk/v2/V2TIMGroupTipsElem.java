// Stand-in for the Tencent IM SDK (V2TIM): a group tips element.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupTipsElem {
    String groupID;
    int type;
    V2TIMGroupMemberInfo opMember;
    List<V2TIMGroupMemberInfo> memberList;
    List<V2TIMGroupChangeInfo> groupChangeInfoList;
    List<V2TIMGroupMemberChangeInfo> memberChangeInfoList;
    int memberCount;

    public V2TIMGroupTipsElem() {}

    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public V2TIMGroupMemberInfo getOpMember() { return opMember; }
    public void setOpMember(V2TIMGroupMemberInfo opMember) { this.opMember = opMember; }

    public List<V2TIMGroupMemberInfo> getMemberList() { return memberList; }
    public void setMemberList(List<V2TIMGroupMemberInfo> memberList) { this.memberList = memberList; }

    public List<V2TIMGroupChangeInfo> getGroupChangeInfoList() { return groupChangeInfoList; }
    public void setGroupChangeInfoList(List<V2TIMGroupChangeInfo> groupChangeInfoList) { this.groupChangeInfoList = groupChangeInfoList; }

    public List<V2TIMGroupMemberChangeInfo> getMemberChangeInfoList() { return memberChangeInfoList; }
    public void setMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) { this.memberChangeInfoList = memberChangeInfoList; }

    public int getMemberCount() { return memberCount; }
    public void setMemberCount(int memberCount) { this.memberCount = memberCount; }
}
