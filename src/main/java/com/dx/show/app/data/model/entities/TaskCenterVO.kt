package com.dx.show.app.data.model.entities

/**
 * 任务中心：汇总、每日签到、每日任务列表。
 */
data class TaskCenterVO(
    val totalIncome: Double? = null,
    val taskIncome: Double? = null,
    val signIncome: Double? = null,
    val activeAmount: Double? = null,

    /** 连续签到次数（已签到 N 天） */
    val continuousSignCount: Int? = null,
    /** 当天是否已签到 */
    val signedToday: Boolean? = null,
    /** 连续签到周期 */
    val signCycleDays: Int? = null,
    val signRewards: List<DailySignRewardVO>? = null,

    /** 每日任务列表 */
    val dailyTasks: List<DailyTaskItemVO>? = null
)
