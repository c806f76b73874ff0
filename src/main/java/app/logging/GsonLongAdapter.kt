/*
 * Reads a nullable Long leniently: null, blank or "null" text gives null, and strings or numbers
 * must parse as whole integers. Booleans become 1 or 0, other tokens are skipped as null, and
 * writing emits the number or JSON null.
 */
package app.logging

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

object GsonLongAdapter : TypeAdapter<Long?>() {
    override fun read(reader: JsonReader): Long? {
        return when (reader.peek()) {
            JsonToken.NULL -> { reader.nextNull(); null }
            JsonToken.STRING, JsonToken.NUMBER -> {
                val raw = reader.nextString()
                val clean = raw.trim().takeIf { it.isNotEmpty() && !it.equals("null", true) } ?: return null
                // Only integers
                clean.toLongOrNull()
            }
            JsonToken.BOOLEAN -> if (reader.nextBoolean()) 1L else 0L
            else -> { reader.skipValue(); null }
        }
    }

    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) out.nullValue() else out.value(value)
    }
}
