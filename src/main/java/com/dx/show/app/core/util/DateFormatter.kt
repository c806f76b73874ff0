/*
 * Formats epoch milliseconds or a Date with a pattern the caller gives, using the default locale
 * and time zone. A null Date gives an empty string, and each call builds its own formatter.
 */
package com.dx.show.app.core.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

object DateFormatter {

    @SuppressLint("SimpleDateFormat")
    fun formatMillis(date: Long, formatStyle: String): String {
        val sdf = SimpleDateFormat(formatStyle)
        return sdf.format(Date(date))
    }

    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date?, formatStyle: String): String {
        if (date == null) return ""
        val sdf = SimpleDateFormat(formatStyle)
        return sdf.format(date)
    }
}
