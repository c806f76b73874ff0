/*
 * Passes the fragment and a selection index to LoadingDialogHelper.updateSelectionIndex inside a
 * suspend call.
 */
package com.dx.show.ui.fragments

import app.ui.LoadingDialogHelper

class ItemSelectedJob(
    private val fragment: SocialPostPublishFragment,
    private val index: Int,
) {

    suspend operator fun invoke() {
        LoadingDialogHelper.updateSelectionIndex(fragment, index)
    }

}
