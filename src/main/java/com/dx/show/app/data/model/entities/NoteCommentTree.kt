/*
 * Models one comment as a tree node; its replies nest recursively in children, each itself a
 * NoteCommentTree.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class NoteCommentTree(
    val id: String? = null,
    val content: String? = null,
    val createTime: String? = null,
    val creator: String? = null,
    val good: Int = 0,
    val reply: Int = 0,
    val sourceId: String? = null,
    val prentId: String? = null,
    val extra: Any? = null,
    @SerializedName("children", alternate = ["child"])
    val children: List<NoteCommentTree>? = null
)
