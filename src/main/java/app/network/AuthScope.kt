package app.network

/**
 * Which credentials a [Route] sends: the app client's, the signed-in user's, or both.
 */
enum class AuthScope {
    CLIENT,
    USER,
    CLIENT_AND_USER
}
