/*
 * Pairs a feedback violation type with its label string resource.
 */
package com.dx.show.ui.widgets

import androidx.annotation.StringRes
import com.dx.show.app.data.model.entities.FeedbackViolationType

data class ReportReason(
    val violationType: FeedbackViolationType,
    @param:StringRes val contentRes: Int
)
