/*
 * Suspends while collecting the view model's effect flow, handing every effect to
 * SocialDetailEffectCollector.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.viewmodel.SocialDetailViewModel

suspend fun SocialDetailFragment.collectViewEffects() {
    (viewModel as SocialDetailViewModel).effects.collect(SocialDetailEffectCollector(this))
}
