package com.dx.show.app.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import com.dx.show.core.base.vm.BaseViewModel

/**
 * 申请加好友
 */
@StabilityInferred(parameters = 0)
class FriendRequestViewModel : BaseViewModel() {

}
