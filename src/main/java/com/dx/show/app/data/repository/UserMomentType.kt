package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.UserMomentVO
import com.google.gson.reflect.TypeToken

/**
 * Gives a reusable Type for parsing a single UserMomentVO.
 */
class UserMomentType : TypeToken<UserMomentVO>()
