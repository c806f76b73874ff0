/*
 * Writes one group join setting, and the enabled flag decides which repository option receives the
 * value.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 更新群操作配置。
 */
class GroupSettingAction {

    suspend fun applyGroupSetting(groupId: String, enabled: Boolean, value: Int) {
        // When true, value is stored as the join-approve option; when false, the same value is
        // stored as the join-add option.
        if (enabled) {
            GroupRepository.setJoinApproveOption(groupId, value)
        } else {
            GroupRepository.setJoinAddOption(groupId, value)
        }
    }
}
