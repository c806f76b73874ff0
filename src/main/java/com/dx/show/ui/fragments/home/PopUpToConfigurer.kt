/*
 * Makes the pop-up inclusive, so the target destination is removed from the back stack along with
 * everything above it; both methods set the same flag.
 */
package com.dx.show.ui.fragments.home

import androidx.navigation.PopUpToBuilder

object PopUpToConfigurer : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        configure(popUpTo)
    }

    private fun configure(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }

    fun configurePopUp(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
