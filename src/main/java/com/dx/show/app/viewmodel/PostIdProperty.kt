package com.dx.show.app.viewmodel

import com.dx.show.app.model.SocialPostItem

// Key used to match posts when merging pages.
object PostIdProperty : (SocialPostItem) -> String by { it.id }
