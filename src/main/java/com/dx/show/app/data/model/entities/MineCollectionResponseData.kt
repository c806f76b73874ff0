/*
 * Raw response data; users stays raw JSON, which toMineCollectionUserMap reads as object or array.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.JsonElement

data class MineCollectionResponseData(
    val nmsNotes: List<MineCollectionNote>? = emptyList(),
    val users: JsonElement? = null,
)
