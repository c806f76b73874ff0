/*
 * Has BurnMessageReadRepository retry the read reports not yet synced.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BurnMessageReadRepository

/**
 * 封装重试未同步已读回执操作
 */
private class RetryPendingReadsRef(private val repository: BurnMessageReadRepository) {
    suspend operator fun invoke() {
        repository.retryPendingReads()
    }
}
