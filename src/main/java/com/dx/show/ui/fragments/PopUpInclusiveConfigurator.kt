/*
 * Marks a popUpTo as inclusive, so the destination it names is also removed from the back stack.
 */
package com.dx.show.ui.fragments

import androidx.navigation.PopUpToBuilder

class PopUpInclusiveConfigurator : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        configurePopUp(popUpToBuilder)
    }

    private fun configurePopUp(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
