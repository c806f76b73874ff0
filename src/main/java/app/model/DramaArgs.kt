/*
 * Flattens a list of ShortDramaItem into a Bundle, with one parallel array per field, and rebuilds
 * the list from such a Bundle. toBundle writes every array in the same item order, under string
 * keys that fromBundle reads back verbatim. A key changed on only one side makes that field
 * silently fall back to its default. The ids array decides how many items come back, and every
 * other array is read by position. The start index travels as its own clamped int.
 */
package app.model

import android.os.Bundle
import app.resources.DrawableIds

object DramaArgs {
    /**
     * Each put call maps over all items, so every array has exactly items.size entries, and index
     * i of each array belongs to item i.
     */
    fun toBundle(items: List<ShortDramaItem>, initialIndex: Int): Bundle {
        return Bundle().apply {
            putStringArrayList("arg_ids", ArrayList(items.map { it.id }))
            putStringArrayList("arg_titles", ArrayList(items.map { it.title }))
            putStringArrayList("arg_subtitles", ArrayList(items.map { it.subtitle }))
            putStringArrayList("arg_play_counts", ArrayList(items.map { it.playCountText }))
            putStringArrayList("arg_descriptions", ArrayList(items.map { it.description }))
            putStringArrayList("arg_drama_record_numbers", ArrayList(items.map { it.dramaRecordNumber }))
            // Primitive fields go into typed primitive arrays rather than lists, so fromBundle has
            // to read each one with the matching typed getter.
            putIntArray("arg_episode_counts", items.map { it.episodeCount }.toIntArray())
            putIntArray("arg_current_episodes", items.map { it.currentEpisode }.toIntArray())
            putStringArrayList("arg_like_counts", ArrayList(items.map { it.likeCountText }))
            putStringArrayList("arg_comment_counts", ArrayList(items.map { it.commentCountText }))
            putStringArrayList("arg_collect_counts", ArrayList(items.map { it.collectCountText }))
            putStringArrayList("arg_share_counts", ArrayList(items.map { it.shareCountText }))
            putStringArrayList("arg_video_urls", ArrayList(items.map { it.videoUrl }))
            // Stored as a LongArray, so it must be read back with getLongArray; fromBundle fills
            // in 0L for any item the array lacks.
            putLongArray("arg_episode_video_ids", items.map { it.episodeVideoId }.toLongArray())
            putIntArray("arg_loaded_episode_nos", items.map { it.loadedEpisodeNo }.toIntArray())
            putIntArray("arg_progress_values", items.map { it.progressMs }.toIntArray())
            putIntArray("arg_duration_values", items.map { it.durationMs }.toIntArray())
            putStringArrayList("arg_cover_urls", ArrayList(items.map { it.coverUrl }))
            putBooleanArray("arg_liked_states", items.map { it.isLiked }.toBooleanArray())
            putBooleanArray("arg_collected_states", items.map { it.isCollected }.toBooleanArray())
            putIntArray("arg_cover_res_ids", items.map { it.coverRes }.toIntArray())
            // Clamped so a stored index always points into the list. With 3 items, 5 becomes 2 and
            // -1 becomes 0. For an empty list lastIndex is -1, and coerceAtLeast(0) turns the
            // range into 0..0; coerceIn(0, -1) would throw instead.
            putInt("arg_initial_index", initialIndex.coerceIn(0, items.lastIndex.coerceAtLeast(0)))
        }
    }

    /**
     * Returns 0 for a null Bundle or a missing key; a value written by toBundle is already within
     * 0..lastIndex.
     */
    fun getInitialIndex(args: Bundle?): Int = args?.getInt("arg_initial_index") ?: 0

    fun fromBundle(args: Bundle?): List<ShortDramaItem> {
        // Null args and a missing or empty ids list both yield an empty result, whatever the other
        // keys hold.
        val ids = args?.getStringArrayList("arg_ids").orEmpty()
        if (ids.isEmpty()) {
            return emptyList()
        }

        val titles = args?.getStringArrayList("arg_titles").orEmpty()
        val subtitles = args?.getStringArrayList("arg_subtitles").orEmpty()
        val playCountTexts = args?.getStringArrayList("arg_play_counts").orEmpty()
        val descriptions = args?.getStringArrayList("arg_descriptions").orEmpty()
        val dramaRecordNumbers = args?.getStringArrayList("arg_drama_record_numbers").orEmpty()
        val likeCounts = args?.getStringArrayList("arg_like_counts").orEmpty()
        val commentCounts = args?.getStringArrayList("arg_comment_counts").orEmpty()
        val collectCounts = args?.getStringArrayList("arg_collect_counts").orEmpty()
        val shareCounts = args?.getStringArrayList("arg_share_counts").orEmpty()
        val videoUrls = args?.getStringArrayList("arg_video_urls").orEmpty()
        val coverUrls = args?.getStringArrayList("arg_cover_urls").orEmpty()
        // Missing primitive arrays become empty arrays, so the getOrNull lookups below return null
        // and pick the per-field default.
        val episodeCounts = args?.getIntArray("arg_episode_counts") ?: intArrayOf()
        val currentEpisodes = args?.getIntArray("arg_current_episodes") ?: intArrayOf()
        val episodeVideoIds = args?.getLongArray("arg_episode_video_ids") ?: longArrayOf()
        val loadedEpisodeNos = args?.getIntArray("arg_loaded_episode_nos") ?: intArrayOf()
        val progressValues = args?.getIntArray("arg_progress_values") ?: intArrayOf()
        val durationValues = args?.getIntArray("arg_duration_values") ?: intArrayOf()
        val coverRes = args?.getIntArray("arg_cover_res_ids") ?: intArrayOf()
        val likedStates = args?.getBooleanArray("arg_liked_states") ?: booleanArrayOf()
        val collectedStates = args?.getBooleanArray("arg_collected_states") ?: booleanArrayOf()

        // Builds one item per id. A field whose array is absent or shorter than ids gets its
        // default: an empty string, 0, false, or DrawableIds.defaultCover for the cover.
        // loadedEpisodeNo first falls back to the same index of currentEpisodes. For example, with
        // no loaded array and currentEpisodes [3, 7], item 1 gets 7.
        return ids.mapIndexed { index, id ->
            ShortDramaItem(
                id = id,
                title = titles.getOrNull(index).orEmpty(),
                subtitle = subtitles.getOrNull(index).orEmpty(),
                playCountText = playCountTexts.getOrNull(index).orEmpty(),
                description = descriptions.getOrNull(index).orEmpty(),
                dramaRecordNumber = dramaRecordNumbers.getOrNull(index).orEmpty(),
                episodeCount = episodeCounts.getOrNull(index) ?: 0,
                currentEpisode = currentEpisodes.getOrNull(index) ?: 0,
                likeCountText = likeCounts.getOrNull(index).orEmpty(),
                commentCountText = commentCounts.getOrNull(index).orEmpty(),
                collectCountText = collectCounts.getOrNull(index).orEmpty(),
                shareCountText = shareCounts.getOrNull(index).orEmpty(),
                videoUrl = videoUrls.getOrNull(index).orEmpty(),
                episodeVideoId = episodeVideoIds.getOrNull(index) ?: 0L,
                loadedEpisodeNo = loadedEpisodeNos.getOrNull(index)
                    ?: currentEpisodes.getOrNull(index) ?: 0,
                progressMs = progressValues.getOrNull(index) ?: 0,
                durationMs = durationValues.getOrNull(index) ?: 0,
                isLiked = likedStates.getOrNull(index) ?: false,
                isCollected = collectedStates.getOrNull(index) ?: false,
                coverUrl = coverUrls.getOrNull(index).orEmpty(),
                coverRes = coverRes.getOrNull(index) ?: DrawableIds.defaultCover
            )
        }
    }
}
