/*
 * Location attached to a publish, mapped by Gson: place title, address, city and coordinates.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Serialized names pin the JSON keys, so renaming a property keeps the stored format.
 */
data class PublishLocation(
    @SerializedName("title") val title: String,
    @SerializedName("address") val address: String,
    @SerializedName("cityName") val cityName: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)
