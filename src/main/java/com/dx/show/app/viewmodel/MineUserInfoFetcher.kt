/*
 * Fetches the mine user info from MineUserRepository, wrapping any thrown exception in a failed
 * Result instead of propagating it.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MineUserInfo
import com.dx.show.app.data.repository.MineUserRepository

class MineUserInfoFetcher {
    suspend operator fun invoke(): Result<MineUserInfo> = runCatching { MineUserRepository.fetchMineUserInfo() }
}
