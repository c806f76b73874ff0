/*
 * Supplies an OSS credential for each crash upload request, or null when none is available.
 */
package app.crashlog

import com.dx.show.app.core.upload.OssUploadCredential

internal interface CredentialProvider {
    suspend fun fetchCredential(request: CrashLogUploadRequest): OssUploadCredential?
}
