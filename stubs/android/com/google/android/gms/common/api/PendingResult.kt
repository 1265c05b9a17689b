// Stand-in for Play services' PendingResult (play-services-base, not served here): a result that
// await() hands back; the stand-in GoogleApiClient makes it once its work is done.
package com.google.android.gms.common.api

/**
 * await returns at once here; Play services' await blocks until the result is ready.
 */
class PendingResult<R : Result>(private val result: R) {

    fun await(): R {
        return result
    }
}
