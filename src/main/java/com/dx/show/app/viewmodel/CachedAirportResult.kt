/*
 * Pairs a city picker query with its cached airports and a syncing flag.
 */
package com.dx.show.app.viewmodel

import app.data.cache.FlightAirportEntity

internal data class CachedAirportResult(
    val query: LifePlaneCityPickerQuery,
    val airports: List<FlightAirportEntity>,
    val syncing: Boolean
)
