package com.dx.show.app.viewmodel

import java.math.BigDecimal

/**
 * A wallet amount option, held as a decimal value.
 */
data class WalletAmount(val value: BigDecimal)
