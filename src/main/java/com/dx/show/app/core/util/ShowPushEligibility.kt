/*
 * A user can use show push only when the remote switch is on and the logged-in user's
 * promotionBeta flag is true.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

object ShowPushEligibility {
    fun canUseShowPush(
        snapshot: AppParamSnapshot = AppParamConfigManager.snapshot,
        loginResult: LoginResult? = AuthSessionManager.loginResult,
    ): Boolean = snapshot.isShowPushEnabled &&
            loginResult?.userInfo?.promotionBeta == true

    /**
     * Recomputes on each emission of either flow and drops consecutive repeats, so collectors see
     * only real changes.
     */
    fun observeShowPushEligibility(): Flow<Boolean> = combine(
        AppParamConfigManager.snapshotFlow,
        AuthSessionManager.loginResultFlow,
        this::canUseShowPush,
    ).distinctUntilChanged()
}
