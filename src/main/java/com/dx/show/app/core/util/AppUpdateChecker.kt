/*
 * Returns null when no version config is parsed, when the latest version is not newer than the
 * installed one, when it is marked as a review version, or when it matches the skipped version.
 * Otherwise it returns the latest version with its content.
 */
package com.dx.show.app.core.util

/**
 * 应用版本更新检测器，决定是否需要弹出更新提醒。
 */
object AppUpdateChecker {


  /**
   * ### 查询是否需要展示更新提醒
   * 依次比较参数中的最新版本号与当前安装版本、配置排除的版本以及用户跳过的版本。
   *
   * @param currentVersion 当前安装版本
   * @param appParams 已解析的应用参数
   * @param ignoredVersion 跳过更新的版本号
   * @return 更新信息；不需要提醒时返回空
   */
  fun checkForUpdate(
    currentVersion: String?,
    appParams: AppParamSnapshot,
    ignoredVersion: String?,
  ): AppUpdateInfo? {
    val config = appParams.versionInfo ?: return null
    val latestVersion = config.latestVersion
    if (!VersionComparer.isUpdateAvailable(currentVersion, latestVersion)) return null
    if (config.isReviewVersion(latestVersion)) return null
    if (VersionComparer.isSameVersion(ignoredVersion, latestVersion)) return null
    return AppUpdateInfo(
        version = latestVersion,
        content = appParams.getVersionContent(latestVersion),
    )
  }
}
