package insets

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.StateFlow

/**
 * An activity that publishes the keyboard and system-bar insets to its fragments. A fragment that
 * handles the insets itself attaches its lifecycle owner.
 */
interface ImeStateProvider {
    val imeStateFlow: StateFlow<ImeInsets>
    val systemBarsFlow: StateFlow<WindowInsets>

    fun attachOwner(owner: LifecycleOwner)

    val windowInsets: StateFlow<WindowInsets> get() = systemBarsFlow
    val insetsFlow: StateFlow<WindowInsets> get() = systemBarsFlow

    fun insetsFlow(): StateFlow<WindowInsets> = systemBarsFlow

    fun attach(owner: LifecycleOwner) = attachOwner(owner)
}
