/*
 * Carries a chosen place, made of a title, an address, a city name and its coordinates, as a
 * Parcelable so it can travel inside a Bundle or Intent. writeToParcel writes the five fields in a
 * fixed order, and CREATOR reads them back in that same order.
 */
package com.dx.show.app.core.navigation

import android.os.Parcel
import android.os.Parcelable

data class ConversationLocationResult(
    val title: String,
    val address: String,
    val cityName: String,
    val latitude: Double,
    val longitude: Double
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConversationLocationResult> = object : Parcelable.Creator<ConversationLocationResult> {
            override fun createFromParcel(parcel: Parcel): ConversationLocationResult {
                return ConversationLocationResult(
                    title = parcel.readString()!!,
                    address = parcel.readString()!!,
                    cityName = parcel.readString()!!,
                    latitude = parcel.readDouble(),
                    longitude = parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<ConversationLocationResult?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The field order here must match createFromParcel exactly, or values land in the wrong
     * properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(address)
        dest.writeString(cityName)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }
}
