/*
 * Converts a users JSON element, either an object or an array, into MineCollectionUser entries
 * keyed by user id.
 */
package com.dx.show.app.data.model.entities

import app.logging.GsonUtils
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

private val mineCollectionUserMapType: Type = object : TypeToken<Map<String, MineCollectionUser>>() {}.type
private val mineCollectionUserListType: Type = object : TypeToken<List<MineCollectionUser>>() {}.type

fun JsonElement?.toMineCollectionUserMap(): Map<String, MineCollectionUser> {
    val element = this ?: return emptyMap()
    if (element.isJsonNull) return emptyMap()
    // Parse failures give an empty map rather than throwing.
    return runCatching {
        when {
            // A non-blank userId replaces the object key, so an entry under k with userId u1 lands
            // under u1; colliding keys keep the last.
            element.isJsonObject -> {
                GsonUtils.getSharedGson().fromJson<Map<String, MineCollectionUser>>(element, mineCollectionUserMapType)
                    .orEmpty()
                    .mapKeys { entry -> entry.value.userId?.takeIf { it.isNotBlank() } ?: entry.key }
            }

            // Items lacking a userId are dropped; duplicate ids keep the last item.
            element.isJsonArray -> {
                GsonUtils.getSharedGson().fromJson<List<MineCollectionUser>>(element, mineCollectionUserListType)
                    .orEmpty()
                    .filter { item -> !item.userId.isNullOrBlank() }
                    .associateBy { item -> item.userId.orEmpty() }
            }

            else -> emptyMap()
        }
    }.getOrDefault(emptyMap())
}
