/*
 * Holds the short drama page's UI state in a mutable property.
 */
package com.dx.show.app.viewmodel

import com.dx.show.core.base.vm.BaseViewModel

class ShortDramaPageViewModel : BaseViewModel() {
    var uiState: ShortDramaPageState = ShortDramaPageState()
}
