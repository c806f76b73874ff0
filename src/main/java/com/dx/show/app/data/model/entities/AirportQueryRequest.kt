/*
 * Paged airport search parameters. Paging starts at page 1 with 20 items, and blank filters
 * default to empty or null.
 */
package com.dx.show.app.data.model.entities

data class AirportQueryRequest(
    val current: Int = 1,
    val size: Int = 20,
    val keyword: String = "",
    val regionType: Int? = null,
    val countryCode: String = ""
)
