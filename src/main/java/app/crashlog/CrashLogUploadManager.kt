/*
 * Holds the credential provider. createUploader returns null until setProvider runs, then returns
 * a new uploader on each call.
 */
package app.crashlog

import android.content.Context

object CrashLogUploadManager {
    @Volatile
    private var provider: CredentialProvider? = null

    internal fun setProvider(provider: CredentialProvider) {
        this.provider = provider
    }

    fun createUploader(context: Context): Uploader? = provider?.let { CrashLogUploader(context, it) }
}
