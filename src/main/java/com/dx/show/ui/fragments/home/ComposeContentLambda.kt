/*
 * Embeds an existing Android view inside the Compose LifePlaneScreen and routes the screen's
 * callbacks back to the owning fragment. The screen's bottom overlap becomes the bottom padding of
 * the fragment's scroll content.
 */
package com.dx.show.ui.fragments.home

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import flight.LifePlaneScreen
import app.liquidglass.GlassEffects
import app.resources.ResourceIds

internal class ComposeContentLambda(
    private val owner: LifePlaneFragment,
    private val glass: GlassEffects,
    private val loadingState: State<Boolean>,
    private val view: View
) {
    @Composable
    operator fun invoke() {
        // The factory first detaches the view from any earlier parent, because Android does not
        // allow a view to be added to a second parent.
        LifePlaneScreen(
            bottomInset = owner.headerHeight,
            effects = glass,
            onCustomerService = owner::showCustomerServiceDialogOrLoad,
            onOrders = {
                owner.openOrders()
            },
            onBottomOverlap = { padding ->
                owner.binding.scrollContent.apply {
                    // Keeps the left, top and right padding and replaces only the bottom, so an
                    // overlap of 120 gives a bottom padding of 120.
                    setPadding(
                        paddingLeft,
                        paddingTop,
                        paddingRight,
                        padding
                    )
                }
            },
            content = {
                AndroidView(
                    factory = {
                        (view.parent as? ViewGroup)?.removeView(view)
                        view
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        )
    }
}
