/*
 * Builds navigation options that use AnimConfigurer's animations and pop up to and including
 * popUpToTarget. It also launches single-top, so the destination is not stacked twice.
 */
package com.dx.show.ui.fragments.home

import androidx.navigation.NavOptionsBuilder
import app.resources.ResourceIds

object NavOptionsConfigurer : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        configure(navOptions)
    }

    private fun configure(navOptions: NavOptionsBuilder) {
        navOptions.apply {
            anim(AnimConfigurer)
            popUpTo(ResourceIds.popUpToTarget, PopUpToConfigurer)
            launchSingleTop = true
        }
    }

    /**
     * Sets animations and an inclusive pop up to popUpDestination but leaves launchSingleTop at
     * its default.
     */
    fun configureNavOptions(builder: NavOptionsBuilder) {
        builder.anim(AnimationConfigurer::configureAnim)
        builder.popUpTo(ResourceIds.popUpDestination, PopUpToConfigurer::configurePopUp)
    }
}
