/*
 * Fetches the task center data and returns any thrown exception as a failed Result instead of
 * propagating it.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.TaskCenterVO
import com.dx.show.app.data.repository.TaskCenterRepository

private suspend fun loadTaskCenter(): Result<TaskCenterVO> {
    return TaskCenterRepository.runCatching {
        fetchTaskCenter()
    }
}
