package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps CursorPageVO<UserMomentVO> intact for Gson.
 */
class UserMomentPageType : TypeToken<CursorPageVO<UserMomentVO>>()
