/*
 * Opens one MMKV store named after the app's package on first access and reuses it.
 */
package app.logging

import app.init.ApplicationHolder
import com.tencent.mmkv.MMKV

object MmkvHolder {
    private val mmkvLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        MMKV.mmkvWithID(ApplicationHolder.getApplication().packageName)
    }

    val mmkv: MMKV
        get() = mmkvLazy.value


}
