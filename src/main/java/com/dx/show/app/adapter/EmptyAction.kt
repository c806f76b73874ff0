/*
 * Shared no-op callback that does nothing when it is invoked.
 */
package com.dx.show.app.adapter

internal val EMPTY_ACTION: () -> Unit = {}
