/*
 * Posts a JSON object as the request body to a route and turns the response into a Boolean through
 * ContentRepository.parseBooleanResponse, using the caller's error message.
 */
package com.dx.show.app.data.repository

import com.google.gson.JsonObject
import app.network.Route
import rxhttp.wrapper.param.RxHttp

internal class PostJsonBodyRequest(
    private val route: Route,
    private val body: JsonObject,
    private val errorMessage: String,
) {
    suspend operator fun invoke(): Boolean {
        val raw = RxHttp.postJson(route.fullUrl)
            .addAll(body)
            .executeString()
        return ContentRepository.parseBooleanResponse(raw, errorMessage)
    }
}
