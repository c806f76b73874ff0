/*
 * Asks BurnMessageReadRepository whether the read report for the given id is still pending.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.BurnMessageReadRepository

/**
 * 判断消息的已读上报是否仍待处理
 */
private class PendingCheckRef(private val repository: BurnMessageReadRepository) {
    operator fun invoke(i: String): Boolean {
        return repository.isPending(i)
    }
}
