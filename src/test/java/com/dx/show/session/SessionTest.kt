package com.dx.show.session

import com.dx.show.runAsApp

import android.os.Looper
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.app.core.util.LoginValidator
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.HumanVerificationProof
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthRepository
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.TencentSdkLoginResult
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.foundation.FoundationTestApp
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rxhttp.wrapper.exception.HttpStatusCodeException

/** J10: a login with the SMS code the stand-in sent starts the session; an expired token is refreshed once and the call retried; a refused refresh logs out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class SessionTest {
    private val server = BackendServer.start()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
        // The stand-in store outlives the test's app; the next test's install starts without the device id sent here.
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
    }


    private fun login(phone: String): LoginResult {
        runAsApp(Dispatchers.IO) { AuthRepository.sendSmsCode(phone, "86", "login", HumanVerificationProof()) }
        val result = runAsApp(Dispatchers.IO) {
            AuthRepository.loginWithSmsCode("device", phone, "86", server.state.lastSmsCode(phone)!!)
        }
        assertEquals(TencentSdkLoginResult.LoginSuccess, runAsApp(Dispatchers.Main) { AuthSessionManager.loginTencentSession(app, result) })
        return result
    }

    @Test fun smsLoginStartsTheSession() {
        val result = login("13800000001")
        assertEquals(result.userId, AuthSessionManager.loginResult?.userId)
        assertTrue(LoginValidator.isLoginReady())
        assertEquals("13800000001", runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }.phone)
    }

    @Test fun expiredTokenRefreshesOnceThenRefusedRefreshLogsOut() {
        val first = login("13800000002")
        server.state.expire(first.accessToken)

        assertEquals("13800000002", runAsApp(Dispatchers.IO) { UserRepository.getUserInfo() }.phone)
        val refreshed = AuthSessionManager.loginResult!!
        assertNotEquals(first.accessToken, refreshed.accessToken)
        assertNotEquals(first.refreshToken, refreshed.refreshToken)

        server.state.revoke(server.state.session(refreshed.accessToken)!!)
        val failure = runAsApp(Dispatchers.IO) { runCatching { UserRepository.getUserInfo() }.exceptionOrNull() }
        assertEquals(401, (failure as HttpStatusCodeException).statusCode)
        assertNull(AuthSessionManager.loginResult)
        assertEquals(
            "com.dx.show.ui.activities.OneTapLoginActivity",
            shadowOf(app).nextStartedActivity.component?.className
        )
    }
}
