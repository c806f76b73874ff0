package com.dx.show.app.core.navigation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The dimmed layer KeepStateFragmentNavigator puts under a scrim destination; it takes the touches
 * meant for the page below.
 */
class RouteOverlayScrimFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply {
            setBackgroundColor(Color.argb(102, 0, 0, 0))
            isClickable = true
        }
}
