/*
 * Forwards each task-center value collected from a flow to BenefitStateUpdater, which applies it
 * to the given MineViewModel.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.TaskCenterVO
import kotlinx.coroutines.flow.FlowCollector

class BenefitStateCollector(private val model: MineViewModel) : FlowCollector<TaskCenterVO> {
    override suspend fun emit(value: TaskCenterVO) = handleTaskCenter(value)

    suspend fun handleTaskCenter(vo: TaskCenterVO) {
        BenefitStateUpdater.applyTaskCenterBenefitState(model, vo)
    }
}
