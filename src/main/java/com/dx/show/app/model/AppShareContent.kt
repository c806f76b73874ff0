/*
 * Parcelable data for sharing content: type, ids, text and a thumbnail given as URL or drawable
 * resource.
 */
package com.dx.show.app.model

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize
import app.model.ShareContentType
import app.resources.DrawableIds

/**
 * targetId defaults to contentId, and episodeNo stays null unless set.
 */
@Parcelize
data class AppShareContent(
    val type: ShareContentType,
    val contentId: String,
    val title: String,
    val description: String,
    val thumbnailUrl: String = "",
    @DrawableRes val thumbnailRes: Int = DrawableIds.defaultShareThumbnail,
    val targetId: String = contentId,
    val episodeNo: Int? = null
) : Parcelable
