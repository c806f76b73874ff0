/*
 * Holds seven on/off feature flags; each stays off unless a caller passes true.
 */
package com.dx.show.app.core.util

data class AppFeatureSwitchConfig(
    val ai: Boolean = false,
    val life: Boolean = false,
    val shortDrama: Boolean = false,
    val map: Boolean = false,
    val group: Boolean = false,
    val calling: Boolean = false,
    val videoCalling: Boolean = false
)
