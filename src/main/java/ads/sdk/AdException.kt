/*
 * Wraps an AdError as a BusinessException, with the user message built by describe().
 */
package ads.sdk

import app.error.BusinessException
import com.ixlabex.trustads.sdk.api.AdError

internal class AdException(
    val error: AdError,
) : BusinessException(
    userMessage = buildMessage(error),
    cause = error.cause,
)
