/*
 * Mutable data holder pairing an error code and message with its throwable and loading type.
 */
package app.error

data class LoadStatusEntity(
    var code: String,
    var msg: String,
    var throwable: Throwable,
    var loadingType: Int
)
