package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType

/** One-off events of the task centre: a toast to show. */
sealed interface TaskCenterEvent {
    data class ToastEvent(val message: String, val type: ToastType = ToastType.Notice) : TaskCenterEvent
}
