/*
 * Navigates the fragment to the social publish destination when invoked.
 */
package com.dx.show.ui.fragments

import app.resources.ResourceIds

class MainFragmentSocialPublishAction(private val fragment: MainFragment) : Function0<Unit> {
    override fun invoke() { fragment.navigate(ResourceIds.socialPublishFragment) }
}
