/*
 * Declares a suspending, page-based keyword search split by search tab.
 */
package com.dx.show.app.viewmodel

/**
 * 按关键词和页签分页搜索。
 */
interface SearchRepository {
    suspend fun search(keyword: String, tab: SearchTab, current: Int, size: Int): HomeSearchPageResult?
}
