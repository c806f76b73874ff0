/*
 * Delegates the status check to confirmWithdrawalRisk, returning its Boolean.
 */
package com.dx.show.ui.fragments

suspend fun WalletFragment.WalletStatusSuspend(): Boolean = confirmWithdrawalRisk()
