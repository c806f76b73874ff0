package com.dx.show.ui.fragments.home

import androidx.navigation.PopUpToBuilder

internal object PopUpToConfigurer {

    fun configurePopUp(builder: PopUpToBuilder) {
        // Inclusive means the popUpTo destination entry is popped too, not only those above.
        builder.inclusive = true
    }
}
