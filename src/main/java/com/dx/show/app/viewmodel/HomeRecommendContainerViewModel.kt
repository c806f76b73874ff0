/*
 * Adds no members of its own, so all behaviour comes from BaseHomeImmersiveFeedViewModel.
 */
package com.dx.show.app.viewmodel

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class HomeRecommendContainerViewModel : BaseHomeImmersiveFeedViewModel()
