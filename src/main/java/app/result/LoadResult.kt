/*
 * Represents a load task's outcome: either the produced data or an error status.
 */
package app.result

import app.error.LoadStatusEntity

/**
 * 加载流程任务返回值
 *
 * @param <T> 泛型
 */
sealed class LoadResult<out T> {
    data class Success<T>(val data: T) : LoadResult<T>()
    data class Error(val loadStatus: LoadStatusEntity) : LoadResult<Nothing>()
}
