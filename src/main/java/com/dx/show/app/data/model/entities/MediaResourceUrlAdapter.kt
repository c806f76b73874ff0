/*
 * Gson adapter that reads and writes string values unchanged, for resource address fields.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * 资源类地址原样保留。
 */
class MediaResourceUrlAdapter : TypeAdapter<String>() {
    override fun read(reader: JsonReader): String {
        // nextString also accepts a JSON number and returns its text, but a null token throws.
        val rawValue = reader.nextString()
        return rawValue
    }

    override fun write(out: JsonWriter, value: String) {
        out.value(value)
    }
}
