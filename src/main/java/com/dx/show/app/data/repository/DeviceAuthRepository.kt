package com.dx.show.app.data.repository

/**
 * The play/earn entry is offered by the ad partner's service (TrustAds), which is not rebuilt here: it
 * offers no entry for the device, so the play/earn card stays hidden.
 */
internal object DeviceAuthRepository {
    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchPlayOpenId(zxId: String, openId: String): String? = null
}
