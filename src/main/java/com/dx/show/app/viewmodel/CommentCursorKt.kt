/*
 * Works out where the next page of comments starts. The server's nextCursorId and nextCursorTime
 * win, and if they are missing the last record's id and commentTime are used instead. Paging goes
 * on only when hasNext is set and both cursor parts resolve. The get and has functions just call
 * the resolve functions.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO

internal fun getCursorId(vo: CursorPageVO<ContentCommentVO>): Long? {
    return resolveCursorId(vo)
}

internal fun getCursorTime(vo: CursorPageVO<ContentCommentVO>): String? {
    return resolveCursorTime(vo)
}

internal fun hasMorePages(vo: CursorPageVO<ContentCommentVO>): Boolean {
    return canLoadMore(vo)
}

internal fun resolveCursorId(page: CursorPageVO<ContentCommentVO>): Long? {
    return page.nextCursorId ?: page.records.lastOrNull()?.id
}

internal fun resolveCursorTime(page: CursorPageVO<ContentCommentVO>): String? {
    // A blank server time also falls back, so "" or whitespace never becomes the cursor.
    return page.nextCursorTime?.takeIf(String::isNotBlank)
        ?: page.records.lastOrNull()?.commentTime?.takeIf(String::isNotBlank)
}

internal fun canLoadMore(page: CursorPageVO<ContentCommentVO>): Boolean {
    return page.hasNext &&
        !resolveCursorTime(page).isNullOrBlank() &&
        resolveCursorId(page) != null
}
