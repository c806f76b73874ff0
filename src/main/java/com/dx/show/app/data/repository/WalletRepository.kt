/*
 * Declares suspend operations for a user's wallet: checking binding status, reading the wallet and
 * withdrawal channels, binding Alipay or WeChat with channel-specific auth info, and reading or
 * refreshing a WeChat authorization. It also submits withdrawals. Implementations decide the
 * transport.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.WalletAlipayAuthInfo
import com.dx.show.app.data.model.entities.WalletAlipayBindRequest
import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWeChatAuthInfo
import com.dx.show.app.data.model.entities.WalletWeChatAuthorization
import com.dx.show.app.data.model.entities.WalletWeChatBindRequest
import com.dx.show.app.data.model.entities.WalletWithdrawRequest
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import com.dx.show.app.data.model.entities.WalletWithdrawalVO

interface WalletRepository {
    suspend fun checkBindStatus(): Boolean
    suspend fun getWallet(): WalletVO
    suspend fun getWithdrawalChannels(): List<WalletWithdrawalChannel>
    /**
     * Auth info and authorization lookups take the id of a channel from getWithdrawalChannels.
     */
    suspend fun getAlipayAuthInfo(channelId: String): WalletAlipayAuthInfo
    suspend fun bindAlipay(request: WalletAlipayBindRequest): Boolean
    suspend fun getWeChatAuthInfo(channelId: String): WalletWeChatAuthInfo
    /**
     * Binding WeChat returns the same authorization type as the get and refresh calls.
     */
    suspend fun bindWeChat(request: WalletWeChatBindRequest): WalletWeChatAuthorization
    suspend fun getWeChatAuthorization(channelId: String): WalletWeChatAuthorization
    suspend fun refreshWeChatAuthorization(channelId: String): WalletWeChatAuthorization
    suspend fun submitWithdrawal(request: WalletWithdrawRequest): WalletWithdrawalVO
}
