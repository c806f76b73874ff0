/*
 * Bound function reference with no arguments that calls showPublishDialog on the receiver fragment
 * each time it is invoked.
 */
package com.dx.show.ui.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

class MainFragmentShowPublishDialogRef(receiver: MainFragment) :
    FunctionReferenceImpl(
        0,
        receiver,
        MainFragment::class.java,
        "showPublishDialog",
        "showPublishDialog()V",
        0
    ),
    Function0<Any?> {
    override fun invoke() {
        (receiver as MainFragment).showPublishDialog()
    }
}
