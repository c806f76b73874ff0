/*
 * Gson type token for a cursor page of MomentCommentItemVO items, keeping the nested generic type
 * for parsing.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import com.google.gson.reflect.TypeToken

class MomentCommentPageType : TypeToken<CursorPageVO<MomentCommentItemVO>>()
