/*
 * Bound function reference to MainFragment.resumePendingPublication that takes the draft kind to
 * resume. invoke forwards the kind to the receiver fragment and returns Unit.
 */
package com.dx.show.ui.fragments

import kotlin.jvm.internal.FunctionReferenceImpl
import app.model.DraftKind as PublishDraftKind

class MainFragmentResumePendingRef(receiver: MainFragment) :
    FunctionReferenceImpl(
        1,
        receiver,
        MainFragment::class.java,
        "resumePendingPublication",
        "resumePendingPublication(Lcom/dx/show/app/model/PublishDraftKind;)V",
        0
    ),
    Function1<PublishDraftKind, Any?> {
    fun resumePendingPublication(kind: PublishDraftKind) {
        (receiver as MainFragment).resumePendingPublication(kind)
    }

    override fun invoke(p1: PublishDraftKind) { resumePendingPublication(p1) }
}
