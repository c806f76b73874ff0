/*
 * Suspends to fetch an OSS STS token for an original file name.
 */
package app.crashlog

import com.dx.show.app.data.model.entities.OssStsTokenVO

fun interface StsTokenProvider {
    suspend fun fetchStsToken(originalFilename: String): OssStsTokenVO
}
