/*
 * Empty view model for the recording screen that adds nothing to BaseViewModel.
 */
package com.dx.show.app.viewmodel

import com.dx.show.core.base.vm.BaseViewModel

class ShortVideoRecordViewModel : BaseViewModel()
