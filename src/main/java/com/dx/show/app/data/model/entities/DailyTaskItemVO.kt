/*
 * Describes one daily task: its reward, completion progress against a daily limit, and the button
 * text and action it carries. Every field is nullable and defaults to null, so any of them can be
 * missing.
 */
package com.dx.show.app.data.model.entities

data class DailyTaskItemVO(
    val tradeType: Int? = null,
    val taskName: String? = null,
    val taskDesc: String? = null,
    val rewardAmount: Double? = null,
    val completed: Boolean? = null,
    val completeCount: Int? = null,
    val dailyLimit: Int? = null,
    val buttonText: String? = null,
    val actionType: String? = null,
    val actionPath: String? = null,
    val sort: Int? = null
)
