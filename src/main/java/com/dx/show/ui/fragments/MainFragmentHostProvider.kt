/*
 * Returns the same fragment it was built with on every call.
 */
package com.dx.show.ui.fragments

import androidx.fragment.app.Fragment

class MainFragmentHostProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment = fragment
}
