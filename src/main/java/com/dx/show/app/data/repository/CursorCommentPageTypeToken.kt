package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.google.gson.reflect.TypeToken

/**
 * Gson type token for comment cursor pages.
 */
@PublishedApi
internal class CursorCommentPageTypeToken : TypeToken<CursorPageVO<ContentCommentVO>>()
