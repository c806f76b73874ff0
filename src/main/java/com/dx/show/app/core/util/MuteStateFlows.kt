/*
 * Turns a group's dismissal flag and mute status into one flow of prompt stages.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.ReadGroupFlagStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * 组合群组的静音状态与本地关闭（dismissal）状态的纯Kotlin flow。
 *
 * 已关闭时返回[PermissionPromptStage.DISMISSED]；否则根据
 * [GroupMuteObserver.observeMuteState]的结果映射为NONE或MUTED。
 * 关闭状态去重后经[transformLatest]切换，静音flow仅在未关闭时订阅。
 */
internal class MuteStateFlows(
  /** 静音状态来源。 */
  private val muteObserver: GroupMuteObserver = GroupMuteObserver(),

  /** 按群组id提供关闭状态变化。 */
  private val dismissalChanges: (String) -> Flow<Boolean> = { ReadGroupFlagStore.observeFlag(it) },
) {
  fun observeDismissal(groupId: String): Flow<PermissionPromptStage> = dismissalChanges(groupId)
      .distinctUntilChanged()
      .transformLatest { dismissed ->
        if (dismissed) {
          emitAll(flowOf(PermissionPromptStage.DISMISSED))
        } else {
          emitAll(
              muteObserver.observeMuteState(groupId).map { state ->
                if (state == GroupMuteStatus.NONE) PermissionPromptStage.NONE else PermissionPromptStage.MUTED
              },
          )
        }
      }
      .distinctUntilChanged()
}
