/*
 * A function object that forwards each calendar day click to the dialog's `handleDayClick`.
 */
package com.dx.show.ui.fragments.home

import app.homefeed.CalendarDayUi

internal class DayClickHandler(
    private val fragment: LifePlaneDatePickerDialogFragment,
) : (CalendarDayUi) -> Unit {
    override fun invoke(day: CalendarDayUi) = fragment.handleDayClick(day)
}
