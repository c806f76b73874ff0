package com.dx.show.app.data.model.entities

/** 查询汉字拼音 */
data class FlightChinesePinyinRequest(
    val pinyin: String = "",
    val word: String = ""
)
