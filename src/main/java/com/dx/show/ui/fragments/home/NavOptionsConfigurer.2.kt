package com.dx.show.ui.fragments.home

import app.resources.ResourceIds

import androidx.navigation.NavOptionsBuilder

internal object NavOptionsConfigurer {

    fun configureNavOptions(builder: NavOptionsBuilder) {
        builder.anim(AnimationConfigurer::configureAnim)
        // The popUpTo destination itself is also removed, because PopUpToConfigurer sets
        // inclusive.
        builder.popUpTo(ResourceIds.popUpDestination, PopUpToConfigurer::configurePopUp)
    }
}
