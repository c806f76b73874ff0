/*
 * Adapts the fragment's copyText into a String callback that passes each string through unchanged.
 */
package com.dx.show.ui.fragments.home

class CopyTextReference(
    private val fragment: LifeFlightOrderDetailFragment
) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.copyText(text)
    }
}
