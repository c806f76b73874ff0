/*
 * Holds one unpublished post as an immutable record whose fields carry Gson serialized names, so
 * its JSON keys stay fixed even if the Kotlin properties are renamed. Only id and kind lack
 * defaults, so a fresh draft is in EDITING with PUBLIC visibility and empty text, media and paths.
 */
package app.model

import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.google.gson.annotations.SerializedName

/**
 * Payment, promotion order, upload session and uploaded media are null by default, and
 * publishedContentId is empty; all properties are val, so updates need copy. A draft with only
 * coverPath set still has hasContent false.
 */
data class PendingPublicationDraft(
    @SerializedName("id")
    val id: String,
    @SerializedName("kind")
    val kind: DraftKind,
    @SerializedName("content")
    val content: String = "",
    @SerializedName("mediaItems")
    val mediaItems: List<PublishMediaItem> = emptyList(),
    @SerializedName("videoPath")
    val videoPath: String = "",
    @SerializedName("coverPath")
    val coverPath: String = "",
    @SerializedName("visibility")
    val visibility: PostVisibility = PostVisibility.PUBLIC,
    @SerializedName("location")
    val location: PublishLocation? = null,
    @SerializedName("stage")
    val stage: DraftStage = DraftStage.EDITING,
    @SerializedName("payment")
    val payment: PendingShowPushPayment? = null,
    @SerializedName("promotionOrderId")
    val promotionOrderId: Long? = null,
    @SerializedName("promotionProductName")
    val promotionProductName: String = "",
    @SerializedName("uploadSession")
    val uploadSession: MediaUploadSession? = null,
    @SerializedName("uploadedVideo")
    val uploadedVideo: UploadedMedia? = null,
    @SerializedName("uploadedCover")
    val uploadedCover: UploadedMedia? = null,
    @SerializedName("publishedContentId")
    val publishedContentId: String = "",
) {
    /** The draft's id, as the stores and screens read it. */
    val draftId: String
        get() = id

    // True when there is text, at least one media item or a video to publish.
    val hasContent: Boolean
        get() = content.isNotBlank() || mediaItems.isNotEmpty() || videoPath.isNotBlank()
}
