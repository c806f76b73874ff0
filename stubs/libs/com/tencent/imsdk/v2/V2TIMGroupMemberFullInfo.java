// Stand-in for the Tencent IM SDK (V2TIM): a group member in full.
package com.tencent.imsdk.v2;

import java.util.Map;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;
    public static final int V2TIM_GROUP_MEMBER_FILTER_OWNER = 1;
    public static final int V2TIM_GROUP_MEMBER_FILTER_ADMIN = 2;
    public static final int V2TIM_GROUP_MEMBER_FILTER_COMMON = 4;
    public static final int V2TIM_GROUP_MEMBER_UNDEFINED = 0;
    public static final int V2TIM_GROUP_MEMBER_ROLE_MEMBER = 200;
    public static final int V2TIM_GROUP_MEMBER_ROLE_ADMIN = 300;
    public static final int V2TIM_GROUP_MEMBER_ROLE_OWNER = 400;

    int role = V2TIM_GROUP_MEMBER_ROLE_MEMBER;
    long muteUntil;
    long joinTime;
    Map<String, byte[]> customInfo;

    public V2TIMGroupMemberFullInfo() {}

    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public long getMuteUntil() { return muteUntil; }
    public void setMuteUntil(long muteUntil) { this.muteUntil = muteUntil; }
    public long getJoinTime() { return joinTime; }
    public void setJoinTime(long joinTime) { this.joinTime = joinTime; }
    public Map<String, byte[]> getCustomInfo() { return customInfo; }
    public void setCustomInfo(Map<String, byte[]> customInfo) { this.customInfo = customInfo; }

    V2TIMGroupMemberFullInfo copy() {
        V2TIMGroupMemberFullInfo c = new V2TIMGroupMemberFullInfo();
        c.userID = userID; c.nickName = nickName; c.friendRemark = friendRemark; c.nameCard = nameCard; c.faceUrl = faceUrl;
        c.role = role; c.muteUntil = muteUntil; c.joinTime = joinTime; c.customInfo = customInfo;
        return c;
    }
}
