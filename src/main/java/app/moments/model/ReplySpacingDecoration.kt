package app.moments.model

import com.dx.show.app.adapter.MineCollectionSocialAdapter

/** The equal-width gap of a moment's image grid (the one the collection rows use). */
typealias ReplySpacingDecoration = MineCollectionSocialAdapter.SpacingDecoration
