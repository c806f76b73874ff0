/*
 * Fills a navigation AnimBuilder with enter, exit and pop animation attributes, and can be passed
 * directly as the lambda for anim.
 */
package com.dx.show.ui.fragments.home

import androidx.navigation.AnimBuilder
import app.resources.AttrIds

object AnimConfigurer : (AnimBuilder) -> Unit {
    override fun invoke(anim: AnimBuilder) {
        configure(anim)
    }

    private fun configure(anim: AnimBuilder) {
        anim.apply {
            enter = AttrIds.enterAnim
            exit = AttrIds.exitAnim
            popEnter = AttrIds.exitAnim
            popExit = AttrIds.popExitAnim
        }
    }
}
