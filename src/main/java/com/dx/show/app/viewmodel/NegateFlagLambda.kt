/*
 * Returns the logical negation of the given flag as a suspend call.
 */
package com.dx.show.app.viewmodel

/**
 * 将布尔标记取反并返回
 */
private class NegateFlagLambda {
    suspend operator fun invoke(flag: Boolean): Boolean {
        return !flag
    }
}
