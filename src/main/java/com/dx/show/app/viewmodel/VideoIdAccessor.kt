/*
 * A property reference to PostItem.id. Its get casts the receiver to PostItem and returns the id,
 * and the companion keeps one shared instance.
 */
package com.dx.show.app.viewmodel

import app.model.PostItem
import kotlin.jvm.internal.PropertyReference1Impl

internal class VideoIdAccessor : PropertyReference1Impl(PostItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
        override fun get(receiver: Any?): Any? = (receiver as PostItem).id

        companion object {
            val instance = VideoIdAccessor()
        }
    }
