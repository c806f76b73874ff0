// Stand-in for RxHttp's coroutine extensions (toAwait / toAwaitString).
package rxhttp

import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.coroutines.CallAwait
import rxhttp.wrapper.parse.Parser
import rxhttp.wrapper.parse.SmartParser

inline fun <reified T> CallFactory.toAwait(): CallAwait<T> =
    CallAwait(this, SmartParser.wrap<T>(object : TypeRef<T>() {}.type))

fun <T> CallFactory.toAwait(parser: Parser<T>): CallAwait<T> = CallAwait(this, parser)

fun CallFactory.toAwaitString(): CallAwait<String> = CallAwait(this, SmartParser.wrap(String::class.java))

/** Captures T's full generic type. */
abstract class TypeRef<T> {
    val type: java.lang.reflect.Type =
        (javaClass.genericSuperclass as java.lang.reflect.ParameterizedType).actualTypeArguments[0]
}
