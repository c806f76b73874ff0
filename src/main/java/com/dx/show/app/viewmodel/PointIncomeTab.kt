package com.dx.show.app.viewmodel

/** Tabs of the points income record: all income, task rewards, sign-in rewards. */
enum class PointIncomeTab {
    ALL,
    TASK,
    SIGN,
}
