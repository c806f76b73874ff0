package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoVO
import com.google.gson.reflect.TypeToken

/**
 * A reusable token supplying the UserVideoVO type to Gson parsing.
 */
class UserVideoTypeToken : TypeToken<UserVideoVO>()
