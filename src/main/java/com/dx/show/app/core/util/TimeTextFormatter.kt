/*
 * Formats a timestamp as text in the given time zone and omits the year when the timestamp falls
 * in the current calendar year.
 */
package com.dx.show.app.core.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object TimeTextFormatter {
    fun formatTimestamp(timestamp: Long, currentTimeMillis: Long = System.currentTimeMillis(), timeZone: TimeZone = TimeZone.getDefault()): String {
        val time = GregorianCalendar(timeZone).apply { this.timeInMillis = timestamp }
        val current = GregorianCalendar(timeZone).apply { this.timeInMillis = currentTimeMillis }
        // The year comparison uses the same zone as the output, so around New Year the result
        // follows local dates.
        val pattern = if (time.get(Calendar.YEAR) == current.get(Calendar.YEAR)) "MM-dd HH:mm:ss" else "yyyy-MM-dd HH:mm:ss"
        // Locale.ROOT keeps digits and separators independent of the device language.
        val formatter = SimpleDateFormat(pattern, Locale.ROOT).apply { this.timeZone = timeZone }
        return formatter.format(Date(timestamp))
    }
}
