/*
 * Holds a note's latitude and longitude, each defaulting to 0.0.
 */
package com.dx.show.app.data.model.entities

data class NoteLocation(
    val lat: Double = 0.0,
    val lng: Double = 0.0
)
