package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserVideoVO
import com.google.gson.reflect.TypeToken

/**
 * Gives a reusable Type for parsing a single UserVideoVO.
 */
class UserVideoTypeToken : TypeToken<UserVideoVO>()
