/*
 * Builds one lazily created SessionManager for TrustAds identity and sends every public and
 * internal call to it. The manager is given three things: an SdkGateway that turns the ad SDK's
 * listener callbacks into Result callbacks, a SettingsStore backed by CacheConfig, and logging
 * callbacks that go to CrashLogger. Each log line ends with describeState, which asks that same
 * manager for its header source and also reads the privacy flag. SDK initialisation is only
 * attempted when checkEnabled runs with the privacy notice acknowledged.
 */
package ads.sdk

import app.init.ApplicationHolder
import app.logging.CrashLogger
import com.dx.show.app.data.model.CacheConfig
import com.ixlabex.trustads.sdk.api.AdError
import com.ixlabex.trustads.sdk.api.AdSdk
import com.ixlabex.trustads.sdk.api.InitListener
import com.ixlabex.trustads.sdk.api.OpenIdListener
import com.ixlabex.trustads.sdk.api.SdkInitRequest
import com.ixlabex.trustads.sdk.api.ZxIdListener
import kotlinx.coroutines.flow.StateFlow

object TrustAdsIdentity {
    /**
     * The manager is created on the first getRepository call. The first lambda logs a stage as a
     * warning when no exception is given and as an error otherwise.
     */
    private val service = lazy {
        SessionManager(
            SdkGateway(),
            TrustAdsStore(),
            { stage: String, error: Exception? ->
                val message = "stage=$stage ${describeState()}"
                // A null error means a state worth noting rather than a failure.
                if (error == null) {
                    CrashLogger.warn(TAG, message)
                } else {
                    CrashLogger.error(TAG, message, error)
                }
            },
            { failureCount: Int ->
                CrashLogger.error(
                    TAG,
                    "stage=openid_repeated_failure attempts=$failureCount ${describeState()}",
                    IllegalStateException("TrustAds OpenId unavailable after $failureCount consecutive requests"),
                )
            },
            reportState = this::logState,
        )
    }

    /**
     * Backs the SettingsStore properties with CacheConfig fields instead of holding state of its
     * own.
     */
    private class TrustAdsStore : SettingsStore {
        override var userId: String
            get() = CacheConfig.requestDeviceId
            set(value) {
                CacheConfig.trustAdsZxId = value
            }

        override var deviceId: String
            get() = CacheConfig.fallbackDeviceId
            set(value) {
                CacheConfig.trustAdsOpenId = value
            }

        override var channel: String
            get() = CacheConfig.trustAdsZxId
            set(value) {
                CacheConfig.requestDeviceId = value
            }

        override var appKey: String
            get() = CacheConfig.trustAdsOpenId
            set(value) {
                CacheConfig.fallbackDeviceId = value
            }
    }

    /**
     * Each SDK listener adapter logs a failure through logSdkFailure before it forwards that
     * failure as an AdException.
     */
    private class SdkGateway : ResultCallbacks {
        private class InitCallback(
            private val callback: (Result<Boolean>) -> Unit,
        ) : InitListener {
            /**
             * Initialisation success is always reported as true.
             */
            override fun onSuccess() {
                callback(Result.success(true))
            }

            override fun onFailed(error: AdError) {
                logSdkFailure("init", error)
                callback(Result.failure(AdException(error)))
            }
        }

        private class ZxIdCallback(
            private val callback: (Result<String>) -> Unit,
        ) : ZxIdListener {
            override fun onSuccess(zxId: String) {
                callback(Result.success(zxId))
            }

            override fun onFailed(error: AdError) {
                logSdkFailure("zxid", error)
                callback(Result.failure(AdException(error)))
            }
        }

        private class OpenIdCallback(
            private val callback: (Result<String>) -> Unit,
        ) : OpenIdListener {
            override fun onSuccess(openId: String) {
                callback(Result.success(openId))
            }

            override fun onFailed(error: AdError) {
                logSdkFailure("openid", error)
                callback(Result.failure(AdException(error)))
            }
        }

        /**
         * When the privacy notice is not acknowledged, or when the id or key is blank, this
         * reports success(false) rather than a failure, so the caller sees the SDK as disabled. In
         * those cases AdSdk.init is never called.
         */
        override fun checkEnabled(callback: (Result<Boolean>) -> Unit) {
            val privacy = CacheConfig.privacyNoticeAcknowledged
            if (!privacy) {
                logState("stage=init_privacy_pending")
                callback(Result.success(false))
                return
            }

            val appId = "YOUR_TRUST_ADS_APP_ID"
            val appKey = "YOUR_TRUST_ADS_APP_KEY"
            if (appId.isBlank() || appKey.isBlank()) {
                logState("stage=init_not_configured")
                callback(Result.success(false))
                return
            }

            // When this point is reached, privacy is true, so the request always carries an
            // authorised flag.
            val request =
                SdkInitRequest
                    .builder(ApplicationHolder.getApplication(), appId, appKey)
                    .privacyAuthorized(privacy)
                    .build()

            // The callback is invoked later, from InitCallback, when the SDK answers.
            AdSdk.init(request, InitCallback(callback))
        }

        override fun fetchToken(callback: (Result<String>) -> Unit) {
            AdSdk.getZXID(ZxIdCallback(callback))
        }

        override fun fetchDeviceId(callback: (Result<String>) -> Unit) {
            AdSdk.getOpenID(OpenIdCallback(callback))
        }
    }

    internal suspend fun fetchZxId(): String? = getRepository().getOpenId()

    internal suspend fun fetchOpenId(): String? = getRepository().resolveOpenId()

    fun getCachedZxId(): String = getRepository().getHeaderValue()

    fun observeOpenId(): StateFlow<String?> = getRepository().openIdStateFlow

    internal suspend fun resetIdentity() {
        getRepository().launchRefresh()
    }

    /**
     * The first call builds the manager; later calls reuse the same instance.
     */
    private fun getRepository(): SessionManager {
        return service.value
    }

    /**
     * Produces the suffix added to every log line from this object.
     */
    private fun describeState(): String {
        val source = getRepository().describeHeaderSource()
        val privacy = CacheConfig.privacyNoticeAcknowledged
        return "$source privacyGranted=$privacy"
    }

    /**
     * Logs a warning when the SDK error has no cause. When it has one, the cause is logged as an
     * error so its stack trace is kept.
     */
    private fun logSdkFailure(
        stage: String,
        error: AdError,
    ) {
        val code = error.code
        val detail = error.sourceCode
        val message = "stage=$stage outcome=sdk_failure code=$code sourceCode=$detail ${describeState()}"
        val cause = error.cause
        if (cause == null) {
            CrashLogger.warn(TAG, message)
            return
        }
        CrashLogger.error(TAG, message, cause)
    }

    private fun logState(message: String) {
        CrashLogger.warn(TAG, "$message ${describeState()}")
    }

    private const val TAG: String = "TrustAdsIdentity"
}
