package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Both parts start concurrently in this scope, and neither waits for the other.
 */
fun CoroutineScope.MineFragmentLoadCoroutine(fragment: MineFragment) {
    launch { loadFirstPart(fragment) }
    launch { loadSecondPart(fragment) }
}

/** The header's collectors: user info and statistics, the benefit card and the view model's toasts. */
private suspend fun loadFirstPart(fragment: MineFragment) = coroutineScope {
    launch { fragment.observeUserInfo() }
    launch { fragment.observeBenefitState() }
    fragment.observeMessages()
}

/** The session and content collectors: login results (and the play-earn entry), then both content tabs. */
private suspend fun loadSecondPart(fragment: MineFragment) = coroutineScope {
    launch { fragment.observeLoginResults() }
    launch { fragment.observeShortVideo() }
    fragment.observeSocial()
}
