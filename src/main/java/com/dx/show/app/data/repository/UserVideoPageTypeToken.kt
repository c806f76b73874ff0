package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.google.gson.reflect.TypeToken

/**
 * This subclass keeps the generic UserVideoVO page type at runtime for Gson.
 */
class UserVideoPageTypeToken : TypeToken<CursorPageVO<UserVideoVO>>()
