/*
 * Holds one ranked short drama as preformatted text fields plus two cover sources: a URL and a
 * drawable resource.
 */
package app.model

import androidx.annotation.DrawableRes
import app.resources.AppResources

/**
 * If omitted, dramaRecordNumber and coverUrl are empty strings and coverRes is AppResources'
 * default cover drawable.
 */
data class ShortDramaRankItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val followingText: String,
    val likeText: String,
    val description: String,
    val playCountText: String,
    val dramaRecordNumber: String = "",
    val coverUrl: String = "",
    @DrawableRes val coverRes: Int = AppResources.DrawableIds.defaultCover
)
