/*
 * Screen state for a special tourism detail page: its id, detail images, loading and loaded flags,
 * and an optional error text.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.SpecialTourismDetailImageVO

data class LifeSpecialTourismDetailUiState(
    val tourismId: Long? = null,
    val detailImages: List<SpecialTourismDetailImageVO> = emptyList(),
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val errorMessage: String? = null
)
