/*
 * Shared constants for HTTP log output, built around the platform line separator.
 */
package http.logging

internal class HttpLogging {
    companion object {
        @JvmField
        val lineSeparator = System.getProperty("line.separator")

        @JvmField
        val doubleLineSeparator: String = "$lineSeparator$lineSeparator"

        @JvmField
        val omittedResponseBody = arrayOf(lineSeparator, "Omitted response body")

        @JvmField
        val omittedRequestBody = arrayOf(lineSeparator, "Omitted request body")

        @JvmField
        val markers = arrayOf("-A-", "-R-", "-M-", "-S-")

        /**
         * Each thread starts at depth 0 and keeps its own value, so concurrent requests do not
         * share indentation.
         */
        @JvmField
        val indentDepth = object : ThreadLocal<Int>() {
            override fun initialValue() = 0
        }
    }
}
