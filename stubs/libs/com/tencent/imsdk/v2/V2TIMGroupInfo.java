// Stand-in for the Tencent IM SDK (V2TIM): a group's profile.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    public static final int V2TIM_GROUP_ADD_FORBID = 0;
    public static final int V2TIM_GROUP_ADD_AUTH = 1;
    public static final int V2TIM_GROUP_ADD_ANY = 2;

    String groupID;
    String groupType;
    String groupName;
    String notification;
    String introduction;
    String faceUrl;
    boolean isAllMuted;
    String owner;
    long createTime;
    int groupAddOpt;
    int groupApproveOpt;
    /** Which options a setter gave: setGroupInfo changes only these, as the IM service's modify flags. */
    boolean addOptSet, approveOptSet;
    int memberCount;
    int role;
    int recvOpt;
    long joinTime;

    public V2TIMGroupInfo() {}

    public String getGroupID() { return groupID; }
    public void setGroupID(String groupID) { this.groupID = groupID; }

    public String getGroupType() { return groupType; }
    public void setGroupType(String groupType) { this.groupType = groupType; }

    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }

    public String getNotification() { return notification; }
    public void setNotification(String notification) { this.notification = notification; }

    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }

    public boolean isAllMuted() { return isAllMuted; }
    public void setAllMuted(boolean isAllMuted) { this.isAllMuted = isAllMuted; }

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }

    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    public int getGroupAddOpt() { return groupAddOpt; }
    public void setGroupAddOpt(int groupAddOpt) { this.groupAddOpt = groupAddOpt; addOptSet = true; }

    public int getGroupApproveOpt() { return groupApproveOpt; }
    public void setGroupApproveOpt(int groupApproveOpt) { this.groupApproveOpt = groupApproveOpt; approveOptSet = true; }

    long lastMessageTime;
    /** When the group's newest message was stored (seconds). */
    public long getLastMessageTime() { return lastMessageTime; }

    public int getMemberCount() { return memberCount; }
    public void setMemberCount(int memberCount) { this.memberCount = memberCount; }

    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }

    public int getRecvOpt() { return recvOpt; }
    public void setRecvOpt(int recvOpt) { this.recvOpt = recvOpt; }

    public long getJoinTime() { return joinTime; }
    public void setJoinTime(long joinTime) { this.joinTime = joinTime; }
}
