/*
 * Turns a past timestamp in milliseconds into a relative English phrase, measured against the
 * current clock.
 */
package com.app.arteills.utils

class TimeAgo {
    companion object {
        private const val MINUTE_MILLIS = 60 * 1000L
        private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
        private const val DAY_MILLIS = 24 * HOUR_MILLIS

        fun getTime(time: Long): String {
            val diff = System.currentTimeMillis() - time
            // The first matching range wins, and the counts use integer division. A diff of
            // 5,400,000 ms (90 minutes) gives "an hour ago", and 11,400,000 ms (3 h 10 min) gives
            // "3 hours ago". A future time gives a negative diff, which reads as "just now".
            return when {
                diff < MINUTE_MILLIS -> "just now"
                diff < 2 * MINUTE_MILLIS -> "a minute ago"
                diff < HOUR_MILLIS -> "${diff / MINUTE_MILLIS} minutes ago"
                diff < 2 * HOUR_MILLIS -> "an hour ago"
                diff < DAY_MILLIS -> "${diff / HOUR_MILLIS} hours ago"
                diff < 2 * DAY_MILLIS -> "yesterday"
                else -> "${diff / DAY_MILLIS} days ago"
            }
        }
    }
}
