/*
 * Mutable state for one wallet amount option, including selection and custom input text.
 */
package app.model

import com.dx.show.app.viewmodel.WalletAmount

data class WalletAmountItem(
    var amount: WalletAmount,
    var coinValue: String,
    var priceValue: String,
    var isSelected: Boolean,
    var customInput: String
)
