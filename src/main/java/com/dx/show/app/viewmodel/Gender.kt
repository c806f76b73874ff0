package com.dx.show.app.viewmodel

/** A flight passenger's gender; [code] is the server's gender. */
enum class Gender(val code: Int) {
    MALE(1),
    FEMALE(2);

    companion object {
        fun fromCode(code: Int?): Gender? = entries.firstOrNull { it.code == code }

        fun fromValue(code: Int?): Gender? = fromCode(code)
    }
}
