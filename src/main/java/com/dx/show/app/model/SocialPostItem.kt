/*
 * Holds one social feed post with its counts, the viewer's like, collect and follow flags, liked
 * users, comment previews and a cursor for loading more previews, and makes it Parcelable by hand.
 * writeToParcel writes the fields in a fixed order and CREATOR reads them back in exactly that
 * order, so any added, removed or reordered field must change in both places. Lists go out as a
 * count followed by their items, and the nullable cursor id as a presence flag followed by the
 * value.
 */
package com.dx.show.app.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class SocialPostItem(
    val nickname: String,
    val avatarUrl: String,
    val publishTime: String,
    val content: String,
    val mediaContent: SocialMediaContent,
    val location: String,
    val likeCount: Int,
    val commentCount: Int,
    val viewCount: Int,
    val id: String = "",
    val creatorId: String = "",
    val collectCount: Int = 0,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val isFollowed: Boolean = false,
    val likedUsers: List<SocialLikedUserItem> = emptyList(),
    val commentPreviews: List<SocialCommentPreviewItem> = emptyList(),
    val hasMoreCommentPreviews: Boolean = false,
    val commentPreviewCursorTime: String? = null,
    val commentPreviewCursorId: Long? = null,
    val displayPublishTime: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nickname)
        dest.writeString(avatarUrl)
        dest.writeString(publishTime)
        dest.writeString(content)
        dest.writeParcelable(mediaContent, flags)
        dest.writeString(location)
        dest.writeInt(likeCount)
        dest.writeInt(commentCount)
        dest.writeInt(viewCount)
        dest.writeString(id)
        dest.writeString(creatorId)
        dest.writeInt(collectCount)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (isLiked) 1 else 0)
        dest.writeInt(if (isCollected) 1 else 0)
        dest.writeInt(if (isFollowed) 1 else 0)
        // The size prefix lets the reader build the list with List(size); for example, two liked
        // users write 2 and then both items.
        dest.writeInt(likedUsers.size)
        likedUsers.forEach { item ->
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(commentPreviews.size)
        commentPreviews.forEach { item ->
            item.writeToParcel(dest, flags)
        }
        dest.writeInt(if (hasMoreCommentPreviews) 1 else 0)
        // The nullable strings are written as they are, and the reader takes them back with
        // readString without a null assertion.
        dest.writeString(commentPreviewCursorTime)
        // A null cursor id writes only 0, while 42 writes 1 and then 42L, so the reader knows
        // whether to read a long.
        if (commentPreviewCursorId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(commentPreviewCursorId)
        }
        dest.writeString(displayPublishTime)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SocialPostItem> {
            override fun createFromParcel(parcel: Parcel): SocialPostItem {
                // The non-null string fields are read with !!, which depends on the writer having
                // stored non-null values in those slots.
                return SocialPostItem(
                    nickname = parcel.readString()!!,
                    avatarUrl = parcel.readString()!!,
                    publishTime = parcel.readString()!!,
                    content = parcel.readString()!!,
                    mediaContent = parcel.readParcelable(SocialPostItem::class.java.classLoader)!!,
                    location = parcel.readString()!!,
                    likeCount = parcel.readInt(),
                    commentCount = parcel.readInt(),
                    viewCount = parcel.readInt(),
                    id = parcel.readString()!!,
                    creatorId = parcel.readString()!!,
                    collectCount = parcel.readInt(),
                    isLiked = parcel.readInt() != 0,
                    isCollected = parcel.readInt() != 0,
                    isFollowed = parcel.readInt() != 0,
                    likedUsers = List(parcel.readInt()) {
                        // Items were written through their own writeToParcel with no class header,
                        // so they are rebuilt with that type's creator rather than readParcelable.
                        parcelableCreator<SocialLikedUserItem>().createFromParcel(parcel)
                    },
                    commentPreviews = List(parcel.readInt()) {
                        parcelableCreator<SocialCommentPreviewItem>().createFromParcel(parcel)
                    },
                    hasMoreCommentPreviews = parcel.readInt() != 0,
                    commentPreviewCursorTime = parcel.readString(),
                    commentPreviewCursorId = if (parcel.readInt() == 0) null else parcel.readLong(),
                    displayPublishTime = parcel.readString()
                )
            }

            // Returns an empty nullable array of the requested size, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int): Array<SocialPostItem?> = arrayOfNulls(size)
        }
    }
}
