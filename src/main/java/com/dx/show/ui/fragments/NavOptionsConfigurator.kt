/*
 * Builds navigation options that apply AnimConfigurator's transitions and pop the back stack up to
 * ResourceIds.popUpDestination.
 */
package com.dx.show.ui.fragments

import androidx.navigation.NavOptionsBuilder
import app.resources.ResourceIds

class NavOptionsConfigurator : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        configureNavOptions(navOptionsBuilder)
    }

    private fun configureNavOptions(navOptionsBuilder: NavOptionsBuilder) {
        navOptionsBuilder.anim(AnimConfigurator())
        // PopUpInclusiveConfigurator sets inclusive, so the popUpDestination entry itself is
        // popped as well.
        navOptionsBuilder.popUpTo(
            ResourceIds.popUpDestination,
            PopUpInclusiveConfigurator()
        )
    }
}
