/*
 * Builds DiffUtil item callbacks from two lambdas: createDiffCallback wraps them in an
 * ItemCallback, and the four other functions only forward their arguments to it under other names.
 * Contents default to ==, so an item type needs a fitting equals for unchanged rows to be skipped.
 */
package com.dx.show.app.core.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/**
 * An item callback for BaseDiffAdapter/BaseDiffListAdapter: [areItemsTheSame] says whether two
 * rows are the same item, and their contents are the same when the items are equal.
 */
fun <T : Any> createDiffCallback(
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean = { old, new -> old == new },
): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = areItemsTheSame(oldItem, newItem)

    // The lint check against equality in areContentsTheSame is silenced because the default lambda
    // compares with ==.
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = areContentsTheSame(oldItem, newItem)
}

/**
 * Gives the same callback as createDiffCallback; only the parameter names differ.
 */
fun <T : Any> createDiffHelper(
    itemSame: (T, T) -> Boolean,
    contentSame: (T, T) -> Boolean = { old, new -> old == new },
): DiffUtil.ItemCallback<T> = createDiffCallback(itemSame, contentSame)

fun <T : Any> createItemCallback(
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean = { old, new -> old == new },
): DiffUtil.ItemCallback<T> = createDiffCallback(areItemsTheSame, areContentsTheSame)

fun <T : Any> diffCallback(
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean = { old, new -> old == new },
): DiffUtil.ItemCallback<T> = createDiffCallback(areItemsTheSame, areContentsTheSame)

fun <T : Any> diffAdapterHelper(
    areItemsTheSame: (T, T) -> Boolean,
    areContentsTheSame: (T, T) -> Boolean = { old, new -> old == new },
): DiffUtil.ItemCallback<T> = createDiffCallback(areItemsTheSame, areContentsTheSame)
