package com.dx.show.ui.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Both parts start concurrently in this scope, and neither waits for the other.
 */
fun CoroutineScope.MineFragmentLoadCoroutine(fragment: MineFragment) {
    launch { loadFirstPart(fragment) }
    launch { loadSecondPart(fragment) }
}
