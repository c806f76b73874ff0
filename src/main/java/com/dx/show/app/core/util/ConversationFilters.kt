package com.dx.show.app.core.util

import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

/** Checks on the resident ID number entered for real-name verification. */
object ConversationFilters {
    enum class AgeCheckResult { INVALID, UNDER_18, ADULT }

    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"
    private val birthFormat = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT)

    /**
     * An 18-character ID number: 17 digits, then a check character (digit or X) that must match
     * the weighted sum; its birth date (characters 7-14) must be a real past date. Returns the
     * holder's age band on [today].
     */
    fun checkAge(idCard: String, today: LocalDate = LocalDate.now()): AgeCheckResult {
        val id = idCard.trim().uppercase()
        if (id.length != 18 || !id.substring(0, 17).all(Char::isDigit)) return AgeCheckResult.INVALID
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        if (CHECK_CODES[sum % 11] != id[17]) return AgeCheckResult.INVALID
        val birth = runCatching { LocalDate.parse(id.substring(6, 14), birthFormat) }.getOrNull()
        if (birth == null || birth.isAfter(today)) return AgeCheckResult.INVALID
        return if (Period.between(birth, today).years < 18) AgeCheckResult.UNDER_18 else AgeCheckResult.ADULT
    }
}
