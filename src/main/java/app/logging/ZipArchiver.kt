/*
 * Builds a zip of log files at a new destination. Sources are validated and sorted by entry name,
 * then streamed at BEST_SPEED into a temporary .part file beside the destination. That file is
 * renamed into place only if the destination still does not exist. Each source is copied for
 * exactly its recorded length, and checkCancelled runs before every chunk so a caller can abort by
 * throwing. On any failure the temporary file is deleted, and the destination is only ever created
 * by that final rename.
 */
package app.logging

import java.io.EOFException
import java.io.File
import java.io.IOException
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal object ZipArchiver {

    /**
     * A source after checks, with its entry name normalized to forward slashes.
     */
    private data class ValidatedSource(
        val file: File,
        val entryName: String,
        val length: Long,
    )

    @Throws(IOException::class, IllegalArgumentException::class)
    fun createArchive(
        sources: List<ArchiveSource>,
        destination: File,
        checkCancelled: () -> Unit,
    ): ArchiveResult {
        /**
         * An empty list yields NoLogs before anything touches the file system.
         */
        if (sources.isEmpty()) return ArchiveResult.NoLogs
        val validated = validatedSources(sources)
        /**
         * addExact throws ArithmeticException instead of wrapping if the recorded lengths overflow
         * a Long.
         */
        val sourceBytes = validated.fold(0L) { total, source -> Math.addExact(total, source.length) }

        /**
         * The absolute form gives a bare name such as logs.zip a parent directory to resolve.
         */
        val destinationFile = destination.absoluteFile
        val destinationName = destinationFile.name
        require(destinationName.isNotBlank()) {
            "Archive destination must have a file name"
        }
        val destinationParent = destinationFile.parentFile
            ?: throw IOException("Archive destination has no parent directory: $destinationFile")
        /**
         * && binds tighter than ||, so this fails when the directory is missing and mkdirs fails,
         * or when the path exists but is not a directory.
         */
        if (!destinationParent.exists() && !destinationParent.mkdirs() || !destinationParent.isDirectory) {
            throw IOException("Unable to create archive directory: $destinationParent")
        }
        /**
         * Existing archives are never overwritten; the same check runs again under the lock at
         * publish time.
         */
        if (destinationFile.exists()) {
            throw IOException("Archive destination already exists: $destinationFile")
        }

        /**
         * The temp file sits in the destination directory so the final renameTo stays on one file
         * system; logs.zip gives a name like logs.zip.<random>.part.
         */
        val temporaryFile = File.createTempFile(
            /* prefix = */ destinationName.tempFilePrefix(),
            /* suffix = */ ".part",
            /* directory = */ destinationParent,
        )
        var published = false
        try {
            val buffer = ByteArray(32 * 1024)
            ZipOutputStream(temporaryFile.outputStream().buffered()).use { zip ->
                zip.setLevel(Deflater.BEST_SPEED)
                // Entries are written in sorted name order, so the same inputs give the same entry
                // order.
                validated.forEach { source ->
                    zip.putNextEntry(ZipEntry(source.entryName))
                    copySource(source, zip, buffer, checkCancelled)
                    zip.closeEntry()
                }
            }
            // The rename happens only after use has closed the stream, so the zip is fully written
            // before it appears.
            temporaryFile.publishAtomically(destinationFile)
            published = true
            return ArchiveResult.Created(
                archive = destinationFile,
                sourceCount = validated.size,
                sourceBytes = sourceBytes,
                archiveBytes = destinationFile.length(),
            )
        } finally {
            // Also runs when checkCancelled throws, removing the partial .part file.
            if (!published && temporaryFile.exists()) {
                temporaryFile.delete()
            }
        }
    }

    /**
     * Duplicates are detected after normalization, so a\b and a/b collide.
     */
    private fun validatedSources(sources: List<ArchiveSource>): List<ValidatedSource> {
        val entryNames = HashSet<String>(sources.size)
        return sources.map { source ->
            require(source.length >= 0L) { "Archive source length must not be negative: ${source.file}" }
            require(source.file.isFile) { "Archive source is not a file: ${source.file}" }
            val entryName = source.entryName.validateEntryName()
            require(entryNames.add(entryName)) { "Duplicate archive entry: $entryName" }
            ValidatedSource(source.file, entryName, source.length)
        }.sortedWith(compareBy(ValidatedSource::entryName))
    }

    private fun String.validateEntryName(): String {
        require(isNotBlank()) { "Archive entry name must not be empty" }
        require(!startsWith('/') && !startsWith('\\')) {
            "Archive entry name must be relative: $this"
        }
        // Rejects drive-letter paths such as C:\logs or c:/x.
        require(!absolutePathPattern.matches(this)) {
            "Archive entry name must be relative: $this"
        }
        // After backslashes become slashes, empty segments (a//b, a trailing slash), . and .. are
        // all rejected.
        val segments = replace('\\', '/').split('/')
        require(segments.all { it.isNotEmpty() && it != "." && it != ".." }) {
            "Archive entry name contains an unsafe path segment: $this"
        }
        return replace('\\', '/')
    }

    /**
     * createTempFile needs a prefix of at least three characters; ab becomes log.ab. while app.log
     * becomes app.log.
     */
    private fun String.tempFilePrefix(): String =
        if (length >= 3) "$this." else "log.$this."

    @Throws(IOException::class)
    private fun copySource(
        source: ValidatedSource,
        output: ZipOutputStream,
        buffer: ByteArray,
        checkCancelled: () -> Unit,
    ) {
        source.file.inputStream().use { input ->
            var remaining = source.length
            // Copies exactly the recorded length, so bytes appended to the file later are ignored.
            while (remaining > 0L) {
                checkCancelled()
                // With remaining 40000 and a 32768 buffer, the reads request 32768, then 7232.
                val requested = minOf(buffer.size.toLong(), remaining).toInt()
                val read = input.read(buffer, 0, requested)
                // Reaching end of file early means the file shrank after its length was recorded.
                if (read < 0) {
                    throw EOFException("Archive source became shorter than its snapshot: ${source.file}")
                }
                if (read == 0) continue
                output.write(buffer, 0, read)
                remaining -= read.toLong()
            }
        }
    }

    @Throws(IOException::class)
    private fun File.publishAtomically(destination: File) {
        // The lock makes the exists check and the rename one step for callers in this process, so
        // two archives cannot both claim one destination.
        synchronized(archiveLock) {
            if (destination.exists()) {
                throw IOException("Archive destination already exists: $destination")
            }
            if (!renameTo(destination)) {
                throw IOException("Unable to publish archive: $destination")
            }
        }
    }

    private val archiveLock = Any()
    private val absolutePathPattern = Regex("""^[A-Za-z]:[\\/].*""")
}
