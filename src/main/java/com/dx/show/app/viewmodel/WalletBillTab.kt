package com.dx.show.app.viewmodel

/** Bill tabs; [code] is the `flow` filter of the wallet log query (null: all, 1: income, -1: expense). */
enum class WalletBillTab(val code: Int?) {
    ALL(null),
    INCOME(1),
    EXPENSE(-1),
}
