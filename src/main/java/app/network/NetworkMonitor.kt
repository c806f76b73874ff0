/*
 * Watches the device's default network and reports a single boolean to the onChanged callback. The
 * network counts as usable only when it has both the internet and validated capabilities.
 * startObserving registers a callback and reports the current state at once. Capability changes
 * and network loss then report again. stopObserving unregisters, and the registered flag makes
 * each call safe to repeat.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.logging.CrashLogger

internal class NetworkMonitor(
    context: Context,
    private val onChanged: (Boolean) -> Unit,
) {
    /**
     * Only the application context's service is kept; the given Context is not stored after
     * construction. A missing service throws here.
     */
    private val connectivityManager = context.applicationContext.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Guards against double registration and against unregistering a callback that was never
     * registered.
     */
    private var registered = false
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Uses the capabilities passed in, so an internet network that has not been validated
            // reports false.
            onChanged(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        }

        override fun onLost(network: Network) {
            // On loss the active network is queried again, because another network may have taken
            // over; if none has, this reports false.
            notifyCurrentState()
        }
    }

    fun startObserving() {
        if (registered) return
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            registered = true
            // Reports the state right after registering, so the listener gets a value without
            // waiting for a change. If registration throws, registered stays false and a later
            // call can retry.
            notifyCurrentState()
        } catch (e: Exception) {
            CrashLogger.error("CommunicationRecovery", "Network observation failed", e)
        }
    }

    fun stopObserving() {
        if (!registered) return
        // The flag is cleared before unregistering, so a failing unregister still lets
        // startObserving register again.
        registered = false
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            CrashLogger.error("CommunicationRecovery", "Network observation cleanup failed", e)
        }
    }

    private fun notifyCurrentState() {
        // With no active network, activeNetwork is null and no capabilities come back, so the null
        // check below reports false.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        onChanged(
            capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
        )
    }
}
