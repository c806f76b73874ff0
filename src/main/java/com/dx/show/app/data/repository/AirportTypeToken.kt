/*
 * Gson type token that captures the AirportVO type for deserialization.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.AirportVO
import com.google.gson.reflect.TypeToken

class AirportTypeToken : TypeToken<AirportVO>()
