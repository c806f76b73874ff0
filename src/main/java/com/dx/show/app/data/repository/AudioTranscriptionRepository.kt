/*
 * Turns a recorded audio file into text by requesting an upload token named after the file,
 * validating it into an OSS credential, uploading the file as audio/mp4 and passing the uploaded
 * URL to speech recognition. Token, recognition and dispatcher are injectable functions, so each
 * step can be replaced. Any failure other than cancellation is logged and returned as null.
 */
package com.dx.show.app.data.repository

import android.content.Context
import app.logging.CrashLogger
import com.dx.show.app.core.upload.AliyunOssFileUploader
import com.dx.show.app.core.upload.FileUploader
import com.dx.show.app.core.upload.OssFileUploadRequest
import com.dx.show.app.data.model.entities.OssStsTokenVO
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AudioTranscriptionRepository internal constructor(
    private val uploader: FileUploader,
    private val requestToken: suspend (String) -> OssStsTokenVO = AudioUploadApi::requestAudioUploadToken,
    private val recognize: suspend (String) -> String = { audioUrl ->
        MessageRepository.convertAudioUrlToText(audioUrl)
    },
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    // Wires the OSS uploader with the application context and keeps the default token, recognition
    // and IO dispatcher.
    constructor(context: Context) : this(AliyunOssFileUploader(context.applicationContext))

    suspend fun transcribeFile(filePath: String): String? = withContext(ioDispatcher) {
        try {
            val file = File(filePath)
            val token = requestToken(file.name)
            val credential = AudioUploadApi.toUploadRequest(token, file.extension)
            val result = uploader.upload(
                OssFileUploadRequest(file = file, contentType = "audio/mp4"),
                credential
            )
            recognize(result.fileUrl)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ChatRecordingTranscription", "Audio upload or recognition failed", e)
            null
        }
    }
}
