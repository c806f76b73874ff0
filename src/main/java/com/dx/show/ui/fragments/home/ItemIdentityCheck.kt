/*
 * Decides whether two city-list rows are the same item. Headers match by title, while cities and
 * airports match by code. Rows of different kinds never match.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.ui.fragments.home.LifePlaneCityPickerFragment.CityListItem

internal val itemIdentityCheck: (CityListItem, CityListItem) -> Boolean = { oldItem, newItem ->
    when {
        oldItem is CityListItem.Header && newItem is CityListItem.Header ->
            oldItem.title == newItem.title

        // Only the code is compared, so a city whose other fields changed still counts as the same
        // item.
        oldItem is CityListItem.City && newItem is CityListItem.City ->
            oldItem.city.code == newItem.city.code

        oldItem is CityListItem.Airport && newItem is CityListItem.Airport ->
            oldItem.airport.code == newItem.airport.code

        else -> false
    }
}
