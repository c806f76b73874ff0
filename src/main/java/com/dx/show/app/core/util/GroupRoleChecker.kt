package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMGroupInfo

/**
 * 群权限/能力判断。
 *
 * 群角色取值：400 = 群主，300 = 管理员，200 = 普通成员。
 */
object GroupRoleChecker {

    /**
     * Work is not in this set, so Work groups fail every open-room check.
     */
    private val openRoomGroupTypes = setOf("Public", "Meeting", "AVChatRoom", "Community")

    /**
     * 公开房间(Public/Meeting/AVChatRoom/Community) - 仅群主可操作，群成员不可操作。
     */
    fun isOwnerOfOpenRoom(groupType: String, operatorRole: Int): Boolean {
        return operatorRole == 400 && groupType in openRoomGroupTypes
    }

    /**
     * 判断当前用户在该群是否可操作。
     *
     * 调用方传入群类型和当前用户的群角色，返回 true 表示允许操作。
     *
     * - 普通成员：仅 Work 群可操作
     * - 群主、管理员：任意群类型均可操作
     */
    fun canOperateGroup(groupType: String, operatorRole: Int): Boolean {
        return when {
            // A blank type is rejected before the role check, so even an owner gets false.
            groupType.isBlank() -> false
            // 普通成员：仅 Work 群可操作
            operatorRole == 200 -> groupType == "Work"
            // 其他角色：仅群主、管理员可操作
            else -> operatorRole == 300 || operatorRole == 400
        }
    }

    /**
     * 判断群是否需要显示「加入审批」开关。
     *
     * 仅 Work / Public / Meeting 群支持审批，且 [groupApproveOpt] 为 2 或 1 时返回 true。
     */
    fun isJoinApprovalAllowed(groupType: String, groupApproveOpt: Int): Boolean {
        return groupType in setOf("Work", "Public", "Meeting") &&
            groupApproveOpt in setOf(V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY, V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH)
    }

    /**
     * 公开房间(Public/Meeting/AVChatRoom/Community) - 仅群主可操作，群成员不可操作。
     */
    fun canManageOpenRoom(groupType: String, operatorRole: Int): Boolean {
        // This is the same check as isOwnerOfOpenRoom, and an admin (300) gets false here.
        return operatorRole == 400 && groupType in openRoomGroupTypes
    }

    /** Work/Public/Meeting 群 - 群主/管理员可操作 */
    fun canManageWorkOrMeeting(groupType: String, operatorRole: Int): Boolean {
        val isAllowedGroup = groupType in setOf("Work", "Public", "Meeting")
        val canManage = operatorRole in setOf(400, 300)
        return canManage && isAllowedGroup
    }

    /**
     * 公开房间(Public/Meeting/AVChatRoom/Community) - 群主/管理员可操作，普通成员不可操作。
     */
    fun canOperateOpenRoom(groupType: String, operatorRole: Int): Boolean {
        val canManage = operatorRole in setOf(400, 300)
        val isOpenRoom = groupType in openRoomGroupTypes
        return canManage && isOpenRoom
    }

    /**
     * 是否为管理员角色（群主或管理员）。
     * 不限定群类型。
     */
    fun isAdminRole(operatorRole: Int): Boolean {
        return operatorRole in setOf(400, 300)
    }

    /**
     * 移除群成员权限判定。
     *
     * - 群主可移除管理员和普通成员
     * - 管理员只能移除普通成员
     * - 任何人不可移除自己
     * - 非 Public/Meeting/AVChatRoom/Community 群不允许移除
     */
    fun canKickMember(
        groupType: String,
        operatorId: String,
        operatorRole: Int,
        memberId: String,
        memberRole: Int,
    ): Boolean {
        // Kicking is limited to open-room group types and to owner or admin operators, so a Work
        // group returns false here even for the owner.
        if (!canOperateOpenRoom(groupType, operatorRole)) return false
        if (operatorId.isBlank() || memberId.isBlank() || operatorId == memberId) return false
        return when (operatorRole) {
            400 -> {
                // An owner cannot remove another 400, and any unknown member role is refused.
                memberRole == 200 || memberRole == 300
            }
            300 -> memberRole == 200
            else -> false
        }
    }

    /**
     * 设置/取消管理员权限判定。
     * - 群主可对普通成员和管理员操作
     * - 管理员只能对普通成员操作，且仅限 Public/Meeting 群
     * - 不能操作自己
     */
    fun canPromoteMember(
        groupType: String,
        operatorId: String,
        operatorRole: Int,
        memberId: String,
        memberRole: Int,
    ): Boolean {
        // Unlike canKickMember, there is no group-type gate for the owner here: any non-blank
        // group type passes when operatorRole is 400.
        if (groupType.isBlank() || operatorId.isBlank() || memberId.isBlank() || operatorId == memberId) return false
        // Only members (200) or admins (300) can be targets, so an owner (400) is never promoted
        // or demoted.
        if (memberRole != 200 && memberRole != 300) return false
        return when (operatorRole) {
            400 -> true
            300 -> {
                // An admin may act only on plain members and only in Public or Meeting groups.
                // Work is excluded here even though canManageWorkOrMeeting accepts it.
                groupType in setOf("Public", "Meeting") &&
                    memberRole == 200
            }
            else -> false
        }
    }


    /**
     * 是否为 Work/Public/Meeting 群且当前用户为群主。
     */
    fun isOwnerOfWorkGroup(groupType: String, operatorRole: Int): Boolean {
        return operatorRole == 400 && groupType in setOf("Work", "Public", "Meeting")
    }

    /**
     * 检查 @所有人 权限。
     * 若 userIds 包含 @ALL 标记且当前用户不是群主/管理员，则抛出 IllegalStateException。
     *
     * @param userIds @的目标用户 ID 列表
     * @param currentRole 当前用户的群角色
     */
    suspend fun checkMentionAllPermission(
        userIds: List<String>,
        currentRole: suspend () -> Int,
    ) {
        if (userIds.contains("__kImSDK_MesssageAtALL__")) {
            // The role is fetched only when the @-all marker is present, so plain mentions skip
            // the lookup.
            val role = currentRole()
            if (!isAdminRole(role)) {
                throw IllegalStateException("仅群主和管理员可以 @所有人")
            }
        }
    }

    /** Who may hand the group on: the owner of a Work, Public or Meeting group. */
    fun canTransferOwner(groupType: String, operatorRole: Int): Boolean = isOwnerOfWorkGroup(groupType, operatorRole)

    /** Members the operator may remove. */
    fun canOperateMember(groupType: String, operatorId: String, operatorRole: Int, memberId: String, memberRole: Int): Boolean =
        canKickMember(groupType, operatorId, operatorRole, memberId, memberRole)

    /** Members the operator may mute: those below the operator's role. */
    fun canSelectMember(groupType: String, operatorId: String, operatorRole: Int, memberId: String, memberRole: Int): Boolean =
        canPromoteMember(groupType, operatorId, operatorRole, memberId, memberRole)

    /** Only the owner sets or removes administrators. */
    fun canManageAdmins(groupType: String, operatorRole: Int): Boolean = groupType.isNotBlank() && operatorRole == 400

    /** Owners and administrators may mention everyone. */
    fun canAtAll(operatorRole: Int): Boolean = isAdminRole(operatorRole)
}
