/*
 * Turns an elapsed time in milliseconds into a localized relative phrase. It picks the largest
 * nonzero unit among minutes, hours, days, 30-day months and 365-day years, and passes the same
 * count for plural selection and formatting.
 */
package com.belvofen.webtv.client.android.util

import android.content.Context
import com.belvofen.webtv.client.android.R
import java.util.concurrent.TimeUnit.MILLISECONDS

object DateUtil {

    fun formatTime(context: Context, millis: Long): String {
        return when {
            // Anything under 60000 ms gives the plain now string; this includes zero and negatives
            // down to -59999, since the conversion truncates toward zero.
            MILLISECONDS.toMinutes(millis) == 0L -> context.getString(R.string.now)
            MILLISECONDS.toHours(millis) == 0L -> context.resources.getQuantityString(
                R.plurals.placeholder_minutes_full,
                MILLISECONDS.toMinutes(millis).toInt(),
                MILLISECONDS.toMinutes(millis).toInt()
            )
            MILLISECONDS.toDays(millis) == 0L -> context.resources.getQuantityString(
                R.plurals.placeholder_hours_full,
                MILLISECONDS.toHours(millis).toInt(),
                MILLISECONDS.toHours(millis).toInt()
            )
            // Only 1 to 29 days land here; 45 days gives 45/30 = 1, so it falls through to months.
            MILLISECONDS.toDays(millis) / 30 == 0L -> context.resources.getQuantityString(
                R.plurals.placeholder_days_full,
                MILLISECONDS.toDays(millis).toInt(),
                MILLISECONDS.toDays(millis).toInt()
            )
            // Months are days/30 within the first year: 200 days gives 6, and 364 days gives 12.
            MILLISECONDS.toDays(millis) < 365 -> context.resources.getQuantityString(
                R.plurals.placeholder_months_full,
                (MILLISECONDS.toDays(millis) / 30).toInt(),
                (MILLISECONDS.toDays(millis) / 30).toInt()
            )
            // 365 to 729 days give one year, the same as the else branch would produce; 800 days
            // reaches the else branch as 2 years.
            MILLISECONDS.toDays(millis) / 365 == 1L -> context.resources.getQuantityString(
                R.plurals.placeholder_years_full,
                1,
                1
            )
            else -> context.resources.getQuantityString(
                R.plurals.placeholder_years_full,
                (MILLISECONDS.toDays(millis) / 365).toInt(),
                (MILLISECONDS.toDays(millis) / 365).toInt()
            )
        }
    }

}
