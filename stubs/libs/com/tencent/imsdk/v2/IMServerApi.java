// Stand-in for the IM service's server-side REST API (group_open_http_svc create_group), which the app's own
// server calls to open a live room's chat group; the backend stand-in calls it in process. Not part of the SDK.
package com.tencent.imsdk.v2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IMServerApi {
    private IMServerApi() {}

    /** Opens group [groupID] of [groupType] owned by [ownerUserID], which anyone may join; runs on the main thread. */
    public static void createGroup(String groupType, String groupID, String ownerUserID, String name) {
        IMStore store = IMStore.get();
        store.post(() -> {
            if (store.groups.containsKey(groupID)) return;
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.groupID = groupID;
            info.groupType = groupType;
            info.groupName = name;
            info.owner = ownerUserID;
            info.groupAddOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
            info.createTime = store.now();
            Map<String, V2TIMGroupMemberFullInfo> m = new LinkedHashMap<>();
            m.put(ownerUserID, store.member(ownerUserID, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER));
            info.memberCount = m.size();
            store.groups.put(groupID, info);
            store.members.put(groupID, m);
        });
    }
}
