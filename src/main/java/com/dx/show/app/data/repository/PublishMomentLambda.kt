/*
 * Builds a moment publish request from the arguments and submits it, with a failure message for
 * submitMoment to use.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.MomentMediaRequest
import com.dx.show.app.data.model.entities.PublishMomentRequest
import com.dx.show.app.data.model.entities.UserMomentVO

private suspend fun ContentRepository.PublishMomentLambda(content: String, mediaList: List<MomentMediaRequest>, locationName: String, longitude: Double?, latitude: Double?, visibility: Int, mentionUserIds: List<Long>): UserMomentVO {
    // A location name that is blank, for example only spaces, is sent as null. All other arguments
    // go into the request as given.
    return ContentRepository.submitMoment(PublishMomentRequest(content, mediaList, locationName.ifBlank { null }, longitude, latitude, visibility, mentionUserIds), "发布动态失败")
}
