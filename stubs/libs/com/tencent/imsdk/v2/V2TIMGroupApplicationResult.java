// Stand-in for the Tencent IM SDK (V2TIM): the join-request list.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupApplicationResult {
    int unreadCount;
    List<V2TIMGroupApplication> groupApplicationList;

    public V2TIMGroupApplicationResult() {}

    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

    public List<V2TIMGroupApplication> getGroupApplicationList() { return groupApplicationList; }
    public void setGroupApplicationList(List<V2TIMGroupApplication> groupApplicationList) { this.groupApplicationList = groupApplicationList; }
}
