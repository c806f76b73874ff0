package status

import android.view.View
import app.service.ServiceRegistry
import behavior.BarBehavior

/**
 * The status pages a screen uses: error, empty (warning) and loading (info), and the state shown
 * first. The app sets the shared defaults once at start (AppInitializer); a screen may build its own.
 */
class NetworkConfigBuilder private constructor(
    private val error: BarBehavior?,
    private val empty: BarBehavior?,
    private val loading: BarBehavior?,
    private val initial: Class<out BarBehavior>?,
) {
    fun errorBehavior(): BarBehavior = checkNotNull(error) { "no error status page configured" }
    fun warningBehavior(): BarBehavior = checkNotNull(empty) { "no empty status page configured" }
    fun infoBehavior(): BarBehavior = checkNotNull(loading) { "no loading status page configured" }
    fun defaultErrorBehavior(): BarBehavior = errorBehavior()
    fun defaultEmptyBehavior(): BarBehavior = warningBehavior()
    fun defaultLoadingBehavior(): BarBehavior = infoBehavior()

    /** Wraps [target] in a status manager; it first shows the initial state. */
    fun attach(target: View, listener: BarBehavior.StatusClickListener?): UiStatusManager<View> {
        val manager = UiStatusManager(target, listOfNotNull(error, empty, loading, ServiceRegistry()), listener)
        initial?.let { manager.show(it) }
        return manager
    }

    fun bind(target: View, listener: BarBehavior.StatusClickListener?): UiStatusManager<View> = attach(target, listener)

    class Builder internal constructor(private val global: Boolean) {
        private var error: BarBehavior? = null
        private var empty: BarBehavior? = null
        private var loading: BarBehavior? = null
        private var initial: Class<out BarBehavior>? = null

        fun setNavigationBarBehavior(behavior: BarBehavior) = apply { error = behavior }
        fun setStatusBarBehavior(behavior: BarBehavior) = apply { empty = behavior }
        fun setShowAlwaysBehavior(behavior: BarBehavior) = apply { loading = behavior }
        fun register(type: Class<out BarBehavior>) = apply { initial = type }

        fun withError(behavior: BarBehavior) = setNavigationBarBehavior(behavior)
        fun withWarning(behavior: BarBehavior) = setStatusBarBehavior(behavior)
        fun withInfo(behavior: BarBehavior) = setShowAlwaysBehavior(behavior)
        fun withRegistry(type: Class<out BarBehavior>) = register(type)
        fun withErrorHost(behavior: BarBehavior) = setNavigationBarBehavior(behavior)
        fun withEmptyHost(behavior: BarBehavior) = setStatusBarBehavior(behavior)
        fun withLoadingHost(behavior: BarBehavior) = setShowAlwaysBehavior(behavior)
        fun withServiceType(type: Class<out BarBehavior>) = register(type)

        /** The configuration; for the builder from [getInstance] it becomes the shared default. */
        fun build(): NetworkConfigBuilder =
            NetworkConfigBuilder(error, empty, loading, initial).also { if (global) shared = it }
    }

    companion object {
        @Volatile
        private var shared: NetworkConfigBuilder? = null

        /** Starts the shared default configuration. */
        fun getInstance(): Builder = Builder(global = true)

        /** The shared default configuration. */
        fun instance(): NetworkConfigBuilder = checkNotNull(shared) { "status pages not configured" }

        fun defaults(): NetworkConfigBuilder = instance()

        /** Starts a configuration for one screen. */
        fun newBuilder(): Builder = Builder(global = false)

        fun builder(): Builder = newBuilder()
    }
}
