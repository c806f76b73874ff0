/*
 * Exposes the burn-message read report as one suspend call that forwards the request and the
 * readThrough flag to BurnMessageRepository.markRead and returns its response unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.BurnMessageReadRequest
import com.dx.show.app.data.model.entities.BurnMessageReadResponse
import com.dx.show.app.data.repository.BurnMessageRepository

/**
 * 阅后即焚消息已读回执上报操作
 */
private class BurnReadRef(private val repository: BurnMessageRepository) {
    suspend fun readBurnMessage(request: BurnMessageReadRequest, readThrough: Boolean): BurnMessageReadResponse {
        return repository.markRead(request, readThrough)
    }
}
