package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoVO
import com.google.gson.reflect.TypeToken

/**
 * A reusable token supplying the UserVideoVO type to Gson parsing.
 * Gives a reusable Type for parsing a single UserVideoVO.
 */
class UserVideoTypeToken : TypeToken<UserVideoVO>()
