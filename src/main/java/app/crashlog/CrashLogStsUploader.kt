/*
 * Checks a crash-log ZIP archive against the entry count and byte total declared in its upload
 * request, then fetches a token for the archive name and validates it. fetchCredential first runs
 * readArchive on the IO dispatcher. Any failed require there throws IllegalArgumentException, so
 * no token is requested for a bad archive. readArchive reads the file twice, first through the
 * central directory with ZipFile and then by streaming every entry through ZipInputStream. The
 * token provider is created lazily once, and the repository is used only when no override is
 * given.
 */
package app.crashlog

import com.dx.show.app.core.upload.OssUploadCredential
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class CrashLogStsUploader(
    tokenApiOverride: StsTokenProvider? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowEpochSeconds: () -> Long = { System.currentTimeMillis() / 1_000L }
) : CredentialProvider {
    // The synchronized lazy makes concurrent first calls share one provider, and the default
    // repository is never built when an override is passed.
    private val tokenApi: StsTokenProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        tokenApiOverride ?: OssStsTokenRepository()
    }

    override suspend fun fetchCredential(request: CrashLogUploadRequest): OssUploadCredential? {
        val archiveName = readArchive(request)
        // A null token makes fetchCredential return null instead of throwing.
        val token = tokenApi.fetchStsToken(archiveName) ?: return null
        // The validator gets the token, the archive name and the current time in epoch seconds
        // from the injectable clock.
        return OssStsTokenValidator.validateToken(token, archiveName, nowEpochSeconds())
    }

    private suspend fun readArchive(request: CrashLogUploadRequest): String = withContext(ioDispatcher) {
        val archive = request.archiveFile
        require(archive.isFile && archive.canRead() && archive.length() > 0L) { "Crash log archive is not a readable ZIP" }
        // Rejects names with leading or trailing whitespace and any extension other than zip in
        // any letter case.
        require(archive.name == archive.name.trim() && archive.extension.equals("zip", ignoreCase = true)) {
            "Crash log archive is not a readable ZIP"
        }
        require(request.entryCount > 0 && request.sourceBytes > 0L) { "Crash log archive is not a readable ZIP" }
        // The first pass reads only the central directory. Its entry count must equal the declared
        // count, and every entry must be a file with an acceptable name.
        ZipFile(archive).use { zip ->
            val entries = zip.entries().asSequence().toList()
            require(entries.size == request.entryCount && entries.all { !it.isDirectory && it.name.isSafeEntry() }) {
                "Crash log ZIP entries are invalid"
            }
        }

        val context = currentCoroutineContext()
        var payloadBytes = 0L
        var entryCount = 0
        val buffer = ByteArray(32 * 1024)
        // The second pass streams the entries themselves, so each entry is checked again and its
        // decompressed bytes are counted.
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            while (true) {
                // ensureActive lets cancellation stop the read between entries and between buffer
                // reads.
                context.ensureActive()
                val entry = zip.nextEntry ?: break
                require(!entry.isDirectory && entry.name.isSafeEntry()) { "Crash log ZIP entry is invalid" }
                entryCount++
                while (true) {
                    context.ensureActive()
                    val read = zip.read(buffer)
                    if (read < 0) break
                    payloadBytes += read
                    // The size is checked after every read, so an oversized payload fails early.
                    // For example, with sourceBytes 100 and two 64-byte reads, the second read
                    // reaches 128 and throws.
                    require(payloadBytes <= request.sourceBytes) { "Crash log ZIP payload size is invalid" }
                }
                zip.closeEntry()
            }
        }
        // Totals must match exactly, so fewer entries or bytes than declared also fail.
        require(entryCount == request.entryCount && payloadBytes == request.sourceBytes) {
            "Crash log ZIP payload is incomplete"
        }
        return@withContext request.archiveName
    }

    // Accepts a name only if it is not blank, does not start with a slash, has no backslash and
    // ends in a log extension in any case. For example, "a.LOG" passes while "/a.log" and "a.txt"
    // fail.
    private fun String.isSafeEntry(): Boolean =
        isNotBlank() && !startsWith('/') && '\\' !in this &&
            split(*charArrayOf()).all { it.isNotBlank() && it != "." && it != ".." } &&
            substringAfterLast('.', "").equals("log", ignoreCase = true)

    companion object
}
