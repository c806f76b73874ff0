/*
 * Adds nothing to BaseHomeImmersiveFeedViewModel; all its behavior is inherited.
 */
package com.dx.show.app.viewmodel

class HomeVideoContainerViewModel : BaseHomeImmersiveFeedViewModel()
