/*
 * Forwards a loading flag to the fragment's renderMediaImportLoading as a function value.
 */
package com.dx.show.ui.fragments

class ImportLoadingRef(
    private val fragment: SocialPostPublishFragment
) : (Boolean) -> Unit {
    override fun invoke(p0: Boolean) {
        fragment.renderMediaImportLoading(p0)
    }
}
