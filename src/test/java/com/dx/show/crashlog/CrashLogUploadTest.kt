package com.dx.show.crashlog

import app.crashlog.CrashLogStsUploader
import app.crashlog.CrashLogUploadManager
import app.crashlog.CrashLogUploader2
import app.crashlog.UploadFailureReason
import app.crashlog.UploadStatus
import java.util.zip.ZipFile
import org.junit.Assert.assertTrue
import app.logging.CrashLogger
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.foundation.FoundationTestApp
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * J18: the stack of a crash is kept, packed into a ZIP and given upload credentials by the stand-in backend. The
 * object store itself (the served OSS SDK) is out of reach here, so the archive stays pending for the next try.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class CrashLogUploadTest {
    private val server = BackendServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
    }

    @Test fun crashStackIsPackedAndUploaded() {
        val phone = "13800000018"
        val login = loginBySms(server, phone)

        // The error page keeps the stack of the crash that opened it; App registers the credential provider.
        CrashLogger.init(app)
        CrashLogger.recoverFromStack("java.lang.IllegalStateException: boom\n\tat com.dx.show.Sample.run(Sample.kt:1)")
        CrashLogUploadManager.setProvider(CrashLogStsUploader())

        val progress = mutableListOf<Long>()
        val status = runAsApp(Dispatchers.IO) {
            CrashLogUploader2.getInstance().uploadCrashLog(app, null, UploadProgressListener { sent, _ -> progress += sent })
        }
        assertEquals(UploadStatus.Pending(1, UploadFailureReason.UPLOAD_FAILED), status)
        val token = server.state.uploadTokens.single()
        assertTrue(token.get("objectKey").asString.startsWith("upload/${login.userId}/zip/"))
        val archive = CrashLogger.getPendingDirectory(app).listFiles()!!.single { it.extension == "zip" }
        val entries = ZipFile(archive).use { zip -> zip.entries().toList().map { it.name } }
        assertEquals(1, entries.size)
        assertTrue(entries.single().startsWith("crash_"))
    }
}
