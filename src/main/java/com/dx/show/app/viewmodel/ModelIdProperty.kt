package com.dx.show.app.viewmodel

import com.dx.show.app.model.SocialPostItem2

/**
 * Key for mergeById; posts sharing an id count as the same post.
 */
object ModelIdProperty : (SocialPostItem2) -> String {
    override fun invoke(model: SocialPostItem2): String = model.postId
}
