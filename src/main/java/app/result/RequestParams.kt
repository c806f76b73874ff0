package app.result

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 请求方法属性
 */
class RequestParams<T> {
    //请求对象
    private var blockOrNull: (suspend CoroutineScope.() -> T)? = null

    // 未设置请求时返回一个直接抛出异常的默认请求
    var block: suspend CoroutineScope.() -> T
        get() = blockOrNull ?: { throw IllegalStateException("onRequest 必须实现哦") }
        set(value) {
            blockOrNull = value
        }

    /**
     * A later call replaces the earlier block.
     */
    fun onRequest(block: suspend CoroutineScope.() -> T) {
        blockOrNull = block
    }

    //请求类型
    var type = 0

    //请求标识
    var tag = ""

    /**
     * When null, launchRequest emits neither success nor error results.
     */
    var flow: MutableSharedFlow<LoadResult<T>>? = null
}
