/*
 * Fills a navigation AnimBuilder with enter, exit, pop-enter and pop-exit animations from AttrIds,
 * for use as the anim block built by NavOptionsConfigurator.
 */
package com.dx.show.ui.fragments

import androidx.navigation.AnimBuilder
import app.resources.AttrIds

class AnimConfigurator : (AnimBuilder) -> Unit {
    override fun invoke(animBuilder: AnimBuilder) {
        configureAnim(animBuilder)
    }

    private fun configureAnim(animBuilder: AnimBuilder) {
        animBuilder.enter = AttrIds.enterAnim
        animBuilder.exit = AttrIds.exitAnim
        animBuilder.popEnter = AttrIds.exitAnim
        animBuilder.popExit = AttrIds.popExitAnim
    }
}
