/*
 * Property reference that reads a reply item's string id.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailReplyItem
import kotlin.reflect.KProperty1

internal val replyItemId: KProperty1<SocialDetailReplyItem, String> = SocialDetailReplyItem::id
