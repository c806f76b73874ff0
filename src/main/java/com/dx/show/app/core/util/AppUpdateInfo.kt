package com.dx.show.app.core.util

/**
 * 应用更新信息：仅包含版本号和更新内容。
 */
data class AppUpdateInfo(val version: String, val content: String)
