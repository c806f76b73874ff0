/*
 * Immutable task center screen state: the loaded task center data plus loading and error flags.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.TaskCenterVO

data class TaskCenterUiState(
    val taskCenter: TaskCenterVO? = null,
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null,
)
