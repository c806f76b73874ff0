/*
 * Holds the generic type List<FlightCanRefundVO> for Gson, so that deserialisation keeps the
 * element type.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.FlightCanRefundVO
import com.google.gson.reflect.TypeToken

class FlightCanRefundListType : TypeToken<List<FlightCanRefundVO>>()
