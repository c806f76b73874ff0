/*
 * Counts real-name verification attempts in SharedPreferences and allows at most dailyLimit of
 * them per day. Only the date key and the count key are stored. A date different from today resets
 * the count to zero before the limit check. Each granted attempt is written synchronously before
 * returning.
 */
package com.dx.show.app.core.util

import android.content.Context
import java.util.Calendar
import java.util.TimeZone

/**
 * Local daily quota for real-name verification attempts, counted per
 * Asia/Shanghai calendar day.
 */
class RealNameAttemptLimiter(
    context: Context,
    private val currentTimeProvider: () -> Long = System::currentTimeMillis,
) {
    private val prefs =
        context.applicationContext.getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE,
        )

    fun tryAcquireAttempt(dailyLimit: Int?): Boolean =
        synchronized(LOCK) {
            val calendar =
                Calendar.getInstance(TimeZone.getTimeZone(BUSINESS_TIME_ZONE)).apply {
                    timeInMillis = currentTimeProvider()
                }
            // Calendar months start at zero, hence the +1. Year, month and day are packed into a
            // single integer that changes each day. The default of 0 never matches it, so a first
            // run starts at a count of zero.
            val today =
                calendar.get(Calendar.YEAR) * 10_000 +
                    (calendar.get(Calendar.MONTH) + 1) * 100 +
                    calendar.get(Calendar.DAY_OF_MONTH)
            val storedDate = prefs.getInt(KEY_DATE, 0)
            val currentCount =
                if (storedDate == today) {
                    prefs.getInt(KEY_COUNT, 0)
                } else {
                    0
                }
            // A null limit means no cap, but the attempt is still counted. A limit of zero or less
            // rejects every attempt. With limit 3 and a stored count of 3 for today, the result is
            // false.
            if (dailyLimit != null && currentCount >= dailyLimit) {
                return false
            }
            val committed =
                prefs
                    .edit()
                    .putInt(KEY_DATE, today)
                    .putInt(KEY_COUNT, currentCount + 1)
                    .commit()
            // commit() reports the write result synchronously. A failed save throws rather than
            // granting an attempt that was never recorded.
            if (!committed) {
                throw app.error.AppException("-1", "保存身份认证次数失败，请稍后重试")
            }
            true
        }

    private companion object {
        const val PREF_NAME = "real_name_verification_attempts"
        const val KEY_DATE = "date"
        const val KEY_COUNT = "count"
        const val BUSINESS_TIME_ZONE = "Asia/Shanghai"
        val LOCK = Any()
    }
}
