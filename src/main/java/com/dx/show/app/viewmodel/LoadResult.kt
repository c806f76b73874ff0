/*
 * The outcome of a load is either a ready, non-null item or an error message.
 */
package com.dx.show.app.viewmodel

sealed interface LoadResult<out T> {
    data class Ready<T : Any>(val item: T) : LoadResult<T>

    data class Error(val message: String) : LoadResult<Nothing>
}
