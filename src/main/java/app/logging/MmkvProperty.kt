/*
 * A property delegate that keeps a value in the shared MMKV store. Reads pick the decode call from
 * the default value's runtime type, and writes pick the encode call from the new value's type. Any
 * other type throws IllegalArgumentException.
 */
package app.logging

import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * T is non-null, so the default always has a class to dispatch on.
 */
class MmkvProperty<T : Any>(private val defaultValue: T, private val key: String? = null) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // With no key, `var count by MmkvProperty(0)` reads and writes the key "count".
        val key = key ?: property.name
        // The default decides the decode call, so a default of 0 reads the key with decodeInt even
        // if something else was stored there.
        return when (val defaultValue = defaultValue) {
            is Boolean -> MmkvHolder.mmkv.decodeBool(key, defaultValue)
            is Int -> MmkvHolder.mmkv.decodeInt(key, defaultValue)
            is Long -> MmkvHolder.mmkv.decodeLong(key, defaultValue)
            is Float -> MmkvHolder.mmkv.decodeFloat(key, defaultValue)
            is Double -> MmkvHolder.mmkv.decodeDouble(key, defaultValue)
            is String -> MmkvHolder.mmkv.decodeString(key, defaultValue)
            is ByteArray -> MmkvHolder.mmkv.decodeBytes(key, defaultValue)
            is Set<*> -> MmkvHolder.mmkv.decodeStringSet(key, defaultValue as Set<String>)
            is Parcelable -> MmkvHolder.mmkv.decodeParcelable(key, defaultValue::class.java as Class<Parcelable>, defaultValue)
            else -> throw IllegalArgumentException("Unsupported type: ${defaultValue::class.java}")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = key ?: property.name
        // A Set is stored as a string set, and a Parcelable is read back using the default's
        // class.
        when (value) {
            is Boolean -> MmkvHolder.mmkv.encode(key, value)
            is Int -> MmkvHolder.mmkv.encode(key, value)
            is Long -> MmkvHolder.mmkv.encode(key, value)
            is Float -> MmkvHolder.mmkv.encode(key, value)
            is Double -> MmkvHolder.mmkv.encode(key, value)
            is String -> MmkvHolder.mmkv.encode(key, value)
            is ByteArray -> MmkvHolder.mmkv.encode(key, value)
            is Set<*> -> MmkvHolder.mmkv.encode(key, value as Set<String>)
            is Parcelable -> MmkvHolder.mmkv.encode(key, value)
            else -> throw IllegalArgumentException("Unsupported type: ${value::class.java}")
        }
    }

}
