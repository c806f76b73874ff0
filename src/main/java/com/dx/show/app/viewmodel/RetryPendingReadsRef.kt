package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BurnMessageRepository

/**
 * 封装重试未同步已读回执操作
 */
private class RetryPendingReadsRef(private val repository: BurnMessageRepository) {
    suspend operator fun invoke() {
        // Nothing is caught here; repository failures reach the caller.
        repository.retryPendingReads()
    }
}
