package app.captcha

/** What an SMS code is requested for; [value] is the `type` sent with the code request. */
enum class AuthScene(private val type: String) {
    LOGIN("login"),
    BIND_PHONE("bind_phone"),
    UPDATE_PASSWORD("update_password"),
    CHANGE_PHONE("change_phone");

    fun value(): String = type
}
