// Stand-in for the Tencent IM SDK (V2TIM): the friend request list.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendApplicationResult {
    int unreadCount;
    List<V2TIMFriendApplication> friendApplicationList;

    public V2TIMFriendApplicationResult() {}

    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }

    public List<V2TIMFriendApplication> getFriendApplicationList() { return friendApplicationList; }
    public void setFriendApplicationList(List<V2TIMFriendApplication> friendApplicationList) { this.friendApplicationList = friendApplicationList; }
}
