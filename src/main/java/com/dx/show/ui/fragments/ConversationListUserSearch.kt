/*
 * Looks up the user behind a scanned QR code and opens that user's contact detail screen, or shows
 * a toast if anything fails.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.QrScanHelper
import com.dx.show.app.data.model.ToastType
import java.util.concurrent.CancellationException
import app.resources.ResourceIds
import app.toast.ToastHelper

internal suspend fun ConversationListUserSearch(qrCode: String, fragment: ConversationListFragment) {
    try {
        val userInfo = QrScanHelper.findUserByQrCode(qrCode)
        val userId = userInfo.id?.toString() ?: ""
        // A null or blank id goes to the catch below, so the user sees that message as a toast.
        if (userId.isBlank()) {
            throw IllegalStateException("用户信息异常")
        }
        // A missing showId, nickname or avatar becomes an empty string and does not block
        // navigation.
        val phone = userInfo.showId?.toString() ?: ""
        val nick = userInfo.nickname ?: ""
        val avatar = userInfo.avatar ?: ""
        val targetFragment = ContactDetailFragment.createArguments(userId, phone, nick, avatar, userInfo.friend)
        fragment.navigateTo(ResourceIds.contactDetailDestination, targetFragment)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        // Shows the exception message when it has one, otherwise a fixed fallback text.
        ToastHelper.showToast(e.message ?: "识别用户失败", ToastType.Confirmation)
    }
}
