package com.dx.show.app.data.model.entities

/** [CursorPageVO.records] 转换，保留游标字段。 */
fun <T, R> CursorPageVO<T>.mapRecords(transform: (T) -> R): CursorPageVO<R> =
    CursorPageVO(
        records = records.map(transform),
        hasNext = hasNext,
        nextCursorTime = nextCursorTime,
        nextCursorId = nextCursorId,
        nextCursor = nextCursor,
    )
