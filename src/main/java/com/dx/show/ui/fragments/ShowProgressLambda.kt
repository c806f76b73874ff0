/*
 * Pushes a single progress value into the fragment's loading dialog through LoadingDialogHelper.
 */
package com.dx.show.ui.fragments

import app.ui.LoadingDialogHelper

class ShowProgressLambda(
    private val fragment: ShortVideoPublishFragment,
    private val progress: Int
) {
    suspend operator fun invoke() {
        LoadingDialogHelper.updateFragmentProgress(fragment, progress)
    }
}
