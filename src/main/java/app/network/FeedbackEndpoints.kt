/*
 * User-scoped JSON route for submitting feedback; a logged-in user is required.
 */
package app.network

internal object FeedbackEndpoints {
    val feedbackSubmit = Route("/show-user/app-user/feedback/submit", HttpMethod.POST_JSON, AuthScope.USER, ParamType.JSON)
}
