/*
 * Wraps the block-list HTTP endpoints in suspend functions that run on the IO dispatcher and turn
 * each response string into a Boolean or a list through parseApiBoolean and parseApiData.
 * blockUser first asks the server for the current status and only posts a block request when the
 * user is not yet blocked, while unblockUser posts straight away. Both mutating calls go through
 * checkResponseSuccess, so a failed operation surfaces as an exception rather than a false result.
 * The three calls that take a user ID reject IDs of zero or below before any request.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.parseApiBoolean
import com.dx.show.app.data.model.entities.parseApiData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.BlockEndpoints
import rxhttp.wrapper.param.RxHttp

/**
 * 拉黑仓库类
 * <p>提供用户拉黑功能的远程操作接口，支持HTTP请求和数据解析</p>
 */
object BlockRepository {

    /**
     * 拉黑用户
     * <p>向指定用户发起拉黑请求，已拉黑时直接返回成功</p>
     * @param targetUserId 目标用户ID，必须是有效的用户 ID
     * @return true=拉黑成功，失败时抛出异常
     */
    suspend fun blockUser(targetUserId: Long): Boolean = withContext(Dispatchers.IO) {
        if (targetUserId <= 0) {
            throw IllegalArgumentException("用户信息异常")
        }
        // This extra GET comes before the POST, so blocking an already blocked user returns true
        // without sending a block request.
        val currentBlockStatus = queryBlockStatusRemote(targetUserId = targetUserId)
        if (currentBlockStatus) {
            return@withContext true // 已经是拉黑状态
        }
        val response = RxHttp.postJson(BlockEndpoints.block.url)
            .add("targetUserId", targetUserId)
            .executeString()

        checkResponseSuccess(response, "拉黑失败")
    }

    /**
     * 查询拉黑状态
     * <p>查询指定用户的拉黑状态</p>
     * @param targetUserId 目标用户ID，必须是有效的用户 ID
     * @return true=已拉黑，false=未拉黑
     */
    suspend fun isUserBlocked(targetUserId: Long): Boolean = withContext(Dispatchers.IO) {
        require(targetUserId > 0) { "用户信息异常" }
        queryBlockStatusRemote(targetUserId)
    }

    /**
     * 取消拉黑用户
     * <p>向指定用户发起取消拉黑请求</p>
     * @param targetUserId 目标用户ID，必须是有效的用户 ID
     * @return true=取消拉黑成功，失败时抛出异常
     */
    suspend fun unblockUser(targetUserId: Long): Boolean = withContext(Dispatchers.IO) {
        if (targetUserId <= 0) {
            throw IllegalArgumentException("用户信息异常")
        }
        val response = RxHttp.postJson(BlockEndpoints.unblock.url)
            .add("targetUserId", targetUserId)
            .executeString()

        checkResponseSuccess(response, "取消拉黑失败")
    }

    /**
     * 获取黑名单列表
     * <p>分页获取当前用户的黑名单列表</p>
     *@param page 页码，从 1 开始
     * @param size 每页大小，最大为50
     * @return 黑名单列表
     */
    suspend fun fetchBlockedUsers(page: Int = 1, size: Int = 50): List<BlockedUserVO> =
        withContext(Dispatchers.IO) {
            // Paging values are clamped before sending: page 0 goes out as 1, size 80 as 50, and
            // size 0 as 1.
            val response = RxHttp.get(BlockEndpoints.blockList.url)
                .add("page", page.coerceAtLeast(1))
                .add("size", size.coerceIn(1, 50))
                .executeString()

            parseBlockedUsers(response)
        }

    private fun parseBlockedUsers(response: String): List<BlockedUserVO> {
        val type = object : TypeToken<List<BlockedUserVO>>() {}.type!!
        val apiData = parseApiData<List<BlockedUserVO>>(
            response,
            "获取黑名单列表失败",
            type
        )
        // A null data field yields an empty list, and entries whose id is zero or negative are
        // dropped.
        return apiData.data.orEmpty()
            .filter { it.id > 0L }
    }

    private fun queryBlockStatusRemote(targetUserId: Long): Boolean {
        val response = RxHttp.get(BlockEndpoints.blockStatus.url)
            .add("targetUserId", targetUserId)
            .executeString()
        return parseApiBoolean(response, "查询拉黑状态失败", false)
    }

    private fun checkResponseSuccess(response: String, errorMessage: String): Boolean {
        val success = parseApiBoolean(response, errorMessage)
        // A parsed false becomes an IllegalStateException with the same message, so callers only
        // ever get true back or an exception.
        if (!success) {
            throw IllegalStateException(errorMessage)
        }
        return true
    }
}
