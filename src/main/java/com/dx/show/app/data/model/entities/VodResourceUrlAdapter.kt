/*
 * Passes URL strings through Gson unchanged in both directions for the VO fields annotated with
 * it.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class VodResourceUrlAdapter : TypeAdapter<String>() {
    override fun write(
        out: JsonWriter,
        value: String,
    ) {
        out.value(value)
    }

    /**
     * nextString also accepts numeric tokens and returns their text.
     */
    override fun read(reader: JsonReader): String = reader.nextString()
}
