package com.dx.show.ui.fragments

import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.MineStatistics
import com.dx.show.app.data.repository.UserProfileDetail
import com.dx.show.app.viewmodel.MineBenefitUiState
import com.dx.show.app.viewmodel.MineShortVideoUiState
import com.dx.show.app.viewmodel.MineSocialUiState
import com.dx.show.app.viewmodel.MineStatisticsUiState
import com.dx.show.app.viewmodel.MineViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.toast.ToastHelper

private fun MineFragment.forwardUpdateTabs() {
    updateTabs()
}

fun MineFragment.forwardBindProfile(profile: UserProfileDetail) {
    bindProfile(profile)
}

fun MineFragment.forwardBindStatistics(statistics: MineStatistics) {
    bindStatistics(statistics)
}

fun MineFragment.forwardBindUserInfo() {
    bindUserInfo()
}

fun MineFragment.forwardBenefitLayout() {
    syncBenefitLayout()
}

fun MineFragment.isFragmentVisible(): Boolean = isVisible

private fun MineFragment.forwardBenefitState(state: MineBenefitUiState) {
    bindBenefitState(state)
}

/**
 * Suspends while the flow keeps emitting, so call it from its own coroutine.
 */
suspend fun MineFragment.observeBenefitState() {
    viewModel.benefitStateFlow.collect { state ->
        onBenefitState(state)
    }
}

fun MineFragment.onBenefitState(state: MineBenefitUiState) {
    forwardBenefitState(state)
}

suspend fun MineFragment.observeMessages() {
    viewModel.uiEventFlow.collect { event ->
        onMessage(event)
    }
}

fun MineFragment.onMessage(event: MineViewModel.UiEvent) {
    when (event) {
        is MineViewModel.UiEvent.Toast -> {
            ToastHelper.showToast(event.message, event.type)
        }
    }
}

suspend fun MineFragment.observeLoginResults() {
    // Collecting a flow suspends until it completes, so the entry-URL flow runs in its own child
    // coroutine; otherwise the login collector below would never start. This returns only when
    // both collectors finish or are cancelled.
    // The entry is loaded for the signed-in session (a no-op while it is already loading).
    AuthSessionManager.startPlayEarnEntry()
    coroutineScope {
        launch {
            AuthSessionManager.playEarnEntryUrlFlow.collect { url ->
                onRefresh(url)
            }
        }
        AuthSessionManager.loginResultFlow.collect { result ->
            onLoginResult(result)
        }
    }
}

/**
 * The emitted URL is not read; any emission re-syncs the benefit layout.
 */
fun MineFragment.onRefresh(value: String) {
    forwardBenefitLayout()
}

/**
 * User info is rebound on every login result, but the heavier data refresh runs only while the
 * fragment is visible.
 */
fun MineFragment.onLoginResult(result: LoginResult) {
    forwardBindUserInfo()
    if (isFragmentVisible()) {
        refreshMineData()
    }
}

suspend fun MineFragment.observeUserInfo() {
    viewModel.statisticsStateFlow.collect { state ->
        onUserInfo(state)
    }
}

/**
 * A null profile or statistics is skipped, so the last bound values stay on screen.
 */
fun MineFragment.onUserInfo(state: MineStatisticsUiState) {
    state.profile?.let { forwardBindProfile(it) }
    state.statistics?.let { forwardBindStatistics(it) }
}

suspend fun MineFragment.observeShortVideo() {
    viewModel.shortVideoStateFlow.collect { state ->
        onUiEvent(state)
    }
}

/**
 * The state is not read; any emission rebuilds the tabs.
 */
fun MineFragment.onUiEvent(state: MineShortVideoUiState) {
    forwardUpdateTabs()
}

suspend fun MineFragment.observeSocial() {
    viewModel.socialStateFlow.collect { state ->
        onRefreshEvent(state)
    }
}

fun MineFragment.onRefreshEvent(state: MineSocialUiState) {
    forwardUpdateTabs()
}
