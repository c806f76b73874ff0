/*
 * Gson type token for a cursor page whose items are ContentUserVO, giving the full generic type at
 * runtime.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.google.gson.reflect.TypeToken

class ContentUserPageType : TypeToken<CursorPageVO<ContentUserVO>>()
