/*
 * Async contract that returns an enabled flag, a token and a device id as Result values.
 */
package ads.sdk

internal interface ResultCallbacks {
    fun checkEnabled(callback: (Result<Boolean>) -> Unit)
    fun fetchToken(callback: (Result<String>) -> Unit)
    fun fetchDeviceId(callback: (Result<String>) -> Unit)
}
