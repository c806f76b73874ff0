/*
 * Sets up Glide for the app. The disk cache is built by DiskCacheFactory and sized from
 * MediaCache's current image budget. By default, requests cache both the source data and the
 * transformed resources on disk.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class ShowGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The factory keeps this context for as long as the cache lives, so it takes the
        // application context.
        val appContext = context.applicationContext
        builder.setDiskCache(DiskCacheFactory(appContext))
        builder.setDefaultRequestOptions(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        )
    }

    private class DiskCacheFactory(
        private val context: Context
    ) : DiskCache.Factory {
        override fun build(): DiskCache {
            // The budget is read each time build runs, not when the module is applied.
            val budgetBytes = MediaCache.currentBudget(context).imageBytes
            val cache = ImageDiskCache(context, budgetBytes)
            // The cache is registered before the budget check, so MediaCache tracks it even when
            // the budget is zero.
            MediaCache.registerImageCache(cache)
            // A zero or negative budget means the cache must not keep anything
            if (budgetBytes <= 0L) {
                cache.clear()
            }
            return cache
        }
    }
}
