/*
 * Parses the flavor config value for the current channel only under that key, and otherwise
 * returns defaults.
 */
package com.dx.show.app.core.util

fun resolveFeatureSwitches(
    paramKey: String?,
    paramValue: String?
): AppFeatureSwitchConfig {
    // Surrounding whitespace on the key is ignored, and a null key gives the default config.
    return if (paramKey?.trim() == "app.flavor.config") {
        AppFeatureSwitchConfigParser.parseFeatureSwitches(paramValue)
    } else {
        AppFeatureSwitchConfig()
    }
}
