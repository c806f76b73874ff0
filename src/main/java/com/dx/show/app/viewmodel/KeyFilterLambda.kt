/*
 * A stateless singleton predicate that reports whether ReadGroupFlagStore has the given key
 * flagged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ReadGroupFlagStore

/**
 * 按键查询 ReadGroupFlagStore 中的标记
 */
private object KeyFilterLambda : (String) -> Boolean {
    override fun invoke(p1: String): Boolean {
        return ReadGroupFlagStore.isFlagged(p1)
    }
}
