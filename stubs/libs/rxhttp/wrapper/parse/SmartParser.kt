// Stand-in for RxHttp's SmartParser: checks the HTTP status and converts the body (String as is, else Gson).
package rxhttp.wrapper.parse

import com.google.gson.Gson
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import java.lang.reflect.Type

class SmartParser<T> private constructor(private val type: Type) : Parser<T> {

    @Suppress("UNCHECKED_CAST")
    override fun onParse(response: Response): T = response.use {
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw HttpStatusCodeException(response, body)
        if (type == String::class.java) body as T else gson.fromJson<T>(body, type)
    }

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun <T> wrap(type: Type): Parser<T> = SmartParser(type)

        @JvmStatic
        fun <T> wrap(type: Class<T>): Parser<T> = SmartParser(type)
    }
}
