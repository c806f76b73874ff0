/*
 * Captures UserVideoFeedVO as a runtime Type for Gson deserialization.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoFeedVO
import com.google.gson.reflect.TypeToken

class UserVideoFeedTypeToken : TypeToken<UserVideoFeedVO>()
