package com.dx.show.app.viewmodel

/** A flight passenger's identity document; [code] is the server's idType. */
enum class IdType(val code: Int, val label: String) {
    ID_CARD(1, "身份证"),
    PASSPORT(2, "护照");

    companion object {
        fun fromCode(code: Int): IdType? = entries.firstOrNull { it.code == code }

        /** An unknown or absent code reads as an ID card, the default document. */
        fun fromValue(code: Int?): IdType = entries.firstOrNull { it.code == code } ?: ID_CARD
    }
}
