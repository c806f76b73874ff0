/*
 * Gives Gson a reusable type token for LiveRoomVO deserialization.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.LiveRoomVO
import com.google.gson.reflect.TypeToken

/**
 * Subclassing records LiveRoomVO through the superclass type argument.
 */
class LiveRoomTypeToken : TypeToken<LiveRoomVO>()
