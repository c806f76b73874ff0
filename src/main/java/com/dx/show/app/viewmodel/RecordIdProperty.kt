/*
 * Supplies a post item's id as its key when merging record lists by id.
 */
package com.dx.show.app.viewmodel

import app.model.PostItem

object RecordIdProperty : (PostItem) -> String {
    override fun invoke(record: PostItem): String = record.id
}
