/*
 * Fills a navigation AnimBuilder with enter, exit and pop animation attributes, where pop enter
 * reuses the plain exit animation attribute.
 */
package com.dx.show.ui.fragments.home

import app.resources.AttrIds

import androidx.navigation.AnimBuilder

internal object AnimationConfigurer {

    fun configureAnim(builder: AnimBuilder) {
        builder.apply {
            enter = AttrIds.enterAnim
            exit = AttrIds.exitAnim
            popEnter = AttrIds.exitAnim
            popExit = AttrIds.popExitAnim
        }
    }
}
