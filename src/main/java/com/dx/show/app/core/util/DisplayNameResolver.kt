package com.dx.show.app.core.util

/**
 * 展示名称解析，统一用户与成员展示名称的优先级逻辑。
 * 按备注 -> 群名片 -> 昵称 -> 用户号的顺序兜底。
 */
fun resolveDisplayName(
    userId: String,
    friendRemark: String?,
    nameCard: String?,
    nickName: String?,
): String =
    friendRemark.orEmpty()
        .ifBlank { nameCard.orEmpty() }
        .ifBlank { nickName.orEmpty() }
        .ifBlank { ShowNameFormatter.formatShowIdText(userId) }
