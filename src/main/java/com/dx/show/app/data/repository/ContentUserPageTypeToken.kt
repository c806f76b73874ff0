/*
 * Captures CursorPageVO<ContentUserVO> as a runtime Type, so Gson can deserialize the generic page
 * despite type erasure.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.google.gson.reflect.TypeToken

class ContentUserPageTypeToken : TypeToken<CursorPageVO<ContentUserVO>>()
