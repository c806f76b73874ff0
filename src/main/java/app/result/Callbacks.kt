package app.result

import app.error.LoadStatusEntity

/**
 * 回调函数
 *
 * @param <T> 泛型
 */
class Callbacks<T> {
    //加载结果
    var onSuccess: (data: T) -> Unit = {}
        private set

    //加载错误
    var onError: ((LoadStatusEntity) -> Unit)? = null
        private set

    /**
     * Unlike onSuccess, which defaults to a no-op, onError stays null until this is called.
     */
    fun onError(block: (LoadStatusEntity) -> Unit) {
        onError = block
    }

    fun onSuccess(block: (data: T) -> Unit) {
        onSuccess = block
    }

    /** [onSuccess] and [onError] under the setter names some callers use. */
    fun setOnSuccess(block: (data: T) -> Unit) = onSuccess(block)

    fun setOnError(block: (LoadStatusEntity) -> Unit) = onError(block)
}
