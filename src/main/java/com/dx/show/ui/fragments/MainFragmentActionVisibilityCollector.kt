/*
 * Shows the publish dialog's subtitle view when the anchor flow emits true and sets it to GONE
 * when it emits false.
 */
package com.dx.show.ui.fragments

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class MainFragmentActionVisibilityCollector(private val fragment: MainFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // An emission does nothing while the dialog binding or its subtitle view is null.
        fragment.publishDialogBinding?.subtitleView?.visibility = if (value) View.VISIBLE else View.GONE
    }
}
