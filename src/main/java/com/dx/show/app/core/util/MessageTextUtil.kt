/*
 * Turns IM SDK group tips messages into display text that is one line or several. messageText
 * reads the message's tips element and writes member mute changes and group profile changes one
 * line per entry. Every other tips type goes to tipsText, with member names looked up by
 * resolveMemberName. tipsText picks a sentence for each tips type and uses generic wording when
 * the operator or member names are blank. groupChangeDescription and joinOptionText word single
 * profile changes, and nothing is shared between calls.
 */
package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMMessage

// changeType is the type reported by the IM SDK's group change info
private fun groupChangeDescription(
    changeType: Int?,
    operatorName: String,
    value: String?,
    boolValue: Boolean?,
    intValue: Int?
): String {
    return when (changeType) {
        1 -> {
            // A rename with a null or blank value leaves out the new name instead of quoting an
            // empty one.
            if (value.isNullOrBlank()) "${operatorName}修改了群名称" else "${operatorName}将群名称修改为“${value}”"
        }

        2 -> {
            // A null value means the intro changed with no text given, a blank value means it was
            // cleared, and any other value is shown on a second line; the announcement at type 3
            // follows the same rule.
            if (value == null) "${operatorName}更新了群简介" else if (value.isBlank()) "${operatorName}清空了群简介" else "${operatorName}更新了群简介\n$value"
        }

        3 -> {
            if (value == null) "${operatorName}更新了群公告" else if (value.isBlank()) "${operatorName}清空了群公告" else "${operatorName}更新了群公告\n$value"
        }

        4 -> "${operatorName}更新了群头像"

        // A null bool does not say whether all-member mute was turned on or off, so neutral
        // wording is used; type 13 handles the permission group switch the same way.
        8 -> when (boolValue) {
            true -> "${operatorName}开启了全体禁言"
            false -> "${operatorName}关闭了全体禁言"
            null -> "${operatorName}修改了全体禁言设置"
        }

        5 -> "${operatorName}转让了群主"
        11 -> joinOptionText(operatorName, "申请加群", intValue)
        12 -> joinOptionText(operatorName, "邀请入群", intValue)
        10 -> {
            // Only options 0 to 4 name a receive mode, and any other value, including null, gives
            // the neutral sentence.
            val option = when (intValue) {
                0 -> "接收消息并提醒"
                1 -> "不接收消息"
                2 -> "接收消息但不提醒"
                3 -> "仅被@时提醒"
                4 -> "仅接收被@的消息"
                else -> null
            }
            if (option == null) "${operatorName}修改了群消息接收设置" else "${operatorName}将群消息接收方式设置为“${option}”"
        }

        15 -> joinOptionText(operatorName, "申请加入话题", intValue)
        16 -> joinOptionText(operatorName, "邀请进入话题", intValue)
        13 -> when (boolValue) {
            true -> "${operatorName}开启了群权限组"
            false -> "${operatorName}关闭了群权限组"
            null -> "${operatorName}修改了群权限组设置"
        }

        14 -> "${operatorName}修改了群默认权限"
        6 -> "${operatorName}更新了群自定义资料"
        9 -> "${operatorName}更新了话题自定义资料"
        17 -> {
            if (intValue == null) "${operatorName}修改了话题成员上限" else "${operatorName}将话题成员上限修改为${intValue}人"
        }

        else -> "群资料已更新"
    }
}

/**
 * Shared by group and topic join or invite changes: options 0, 1 and 2 become not allowed,
 * approval needed and no approval needed, and any other option, including null, gives the neutral
 * "changed the method" sentence.
 */
private fun joinOptionText(
    operatorName: String,
    action: String,
    option: Int?
): String {
    val text = when (option) {
        0 -> "不允许"
        1 -> "需要同意"
        2 -> "无需同意"
        else -> null
    }
    return text?.let { "${operatorName}将${action}方式设置为“${it}”" } ?: "${operatorName}修改了${action}方式"
}

/**
 * The member names are joined with the enumeration comma, and the group change arguments are read
 * only for type 7; unknown types give the generic group notice.
 */
internal fun tipsText(
    type: Int,
    operatorName: String,
    memberNames: List<String>,
    groupChangeType: Int? = null,
    groupChangeValue: String? = null,
    groupChangeBoolValue: Boolean? = null,
    groupChangeIntValue: Int? = null
): String {
    return when (type) {
        1 -> {
            val names = memberNames.joinToString("、")
            if (memberNames.isEmpty()) "有新成员加入群聊" else "${names}加入群聊"
        }

        2 -> {
            val names = memberNames.joinToString("、")
            when {
                // The wording depends on which of the operator and member names are blank, so a
                // blank operator with names A and B reads as A and B joining; the kick case at
                // type 4 has the same four branches.
                operatorName.isBlank() && names.isBlank() -> "邀请成员加入群聊"
                names.isBlank() -> "${operatorName}邀请成员加入群聊"
                operatorName.isBlank() -> "${names}加入群聊"
                else -> "${operatorName}邀请${names}加入群聊"
            }
        }

        3 -> {
            // The quit, admin granted and admin removed tips name only the first member, and the
            // other members are dropped.
            memberNames.firstOrNull()?.let { "${it}退出群聊" } ?: "有成员退出群聊"
        }

        4 -> {
            val names = memberNames.joinToString("、")
            when {
                operatorName.isBlank() && names.isBlank() -> "有成员被移出群聊"
                names.isBlank() -> "${operatorName}移出群成员"
                operatorName.isBlank() -> "${names}被移出群聊"
                else -> "${operatorName}将${names}移出群聊"
            }
        }

        5 -> {
            memberNames.firstOrNull()?.let { "${it}成为管理员" } ?: "有成员被设为管理员"
        }

        6 -> {
            memberNames.firstOrNull()?.let { "${it}被取消管理员身份" } ?: "有成员被取消管理员身份"
        }

        7 -> {
            groupChangeDescription(groupChangeType, operatorName, groupChangeValue, groupChangeBoolValue, groupChangeIntValue)
        }

        8 -> {
            memberNames.firstOrNull()?.let { "${it}更新了群成员信息" } ?: "群成员信息已更新"
        }

        else -> "群通知"
    }
}

fun V2TIMMessage.messageText(): String {
    val tips = groupTipsElem ?: return "群通知"
    // Member info changes carrying a mute time are shown as mute / unmute lines
    if (tips.type == 8) {
        // A change's name comes from the memberList entry with the same userID; if none matches or
        // the name is blank, formatShowIdText is applied to the change's own userID.
        val lines = tips.memberChangeInfoList.orEmpty().map { change ->
            val memberName = tips.memberList.orEmpty()
                .firstOrNull { it.userID == change.userID }
                .let(::resolveMemberName)
                .ifBlank { formatShowIdText(change.userID.orEmpty()) }
            val operatorName = resolveMemberName(tips.opMember)
            // Only a muteTime of exactly 0 reads as an unmute; every other value reads as a mute.
            if (change.muteTime == 0L) {
                "${operatorName}解除了${memberName}的禁言"
            } else {
                "${operatorName}将${memberName}禁言"
            }
        }
        // An empty change list skips the type 7 check and goes on to tipsText, which names only
        // the first member.
        if (lines.isNotEmpty()) return lines.joinToString("\n")
    }
    if (tips.type == 7) {
        val changeLines = tips.groupChangeInfoList.orEmpty().map { change ->
            groupChangeDescription(
                changeType = change.type,
                operatorName = resolveMemberName(tips.opMember),
                value = change.value,
                boolValue = change.boolValue,
                intValue = change.intValue
            )
        }
        if (changeLines.isNotEmpty()) return changeLines.joinToString("\n")
        return "群资料已更新"
    }
    // Blank names are filtered out so that tipsText's empty and blank checks see only names that
    // can be shown, and only the first change type is passed on.
    return tipsText(
        type = tips.type,
        operatorName = resolveMemberName(tips.opMember),
        memberNames = tips.memberList.orEmpty().map(::resolveMemberName).filter { it.isNotBlank() },
        groupChangeType = tips.groupChangeInfoList.orEmpty().firstOrNull()?.type
    )
}

/**
 * Uses the first non-blank value of name card, friend remark and nick name, then the userID passed
 * through formatShowIdText; null info or all-blank fields give an empty string.
 */
private fun resolveMemberName(info: V2TIMGroupMemberInfo?): String {
    if (info == null) return ""
    return info.nameCard?.takeIf { it.isNotBlank() }
        ?: info.friendRemark?.takeIf { it.isNotBlank() }
        ?: info.nickName?.takeIf { it.isNotBlank() }
        ?: info.userID?.takeIf { it.isNotBlank() }?.let(::formatShowIdText)
        .orEmpty()
}
