/*
 * Returns the open id fetched from TrustAdsIdentity, or an empty string when it is null.
 */
package com.dx.show.ui.activities

import ads.sdk.TrustAdsIdentity

private suspend fun fetchString(): String {
    return TrustAdsIdentity.fetchOpenId().orEmpty()
}
