/*
 * Keeps the fragment reference and passes each raw string to handleScanResult unchanged, without
 * any checks.
 */
package com.dx.show.ui.fragments

/**
 * 把扫描得到的原始文本交给 ConversationListFragment 处理。
 */
class ConversationListRawValueHandler(private val fragment: ConversationListFragment) {
    
    fun handleRawValue(rawValue: String) {
        fragment.handleScanResult(rawValue)
    }
}
