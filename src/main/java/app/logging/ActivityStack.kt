/*
 * Keeps activities in a shared list in push order; top returns the latest one pushed and not yet
 * removed, or null when none remain.
 */
package app.logging

import android.app.Activity
import java.util.LinkedList

/**
 * 全局栈管理类
 */
object ActivityStack {
    private val activities = LinkedList<Activity>()

    /**
     * add 入栈
     */
    fun push(activity: Activity) {
        activities.add(activity)
    }

    /**
     * get 获取栈顶的activity
     */
    fun top():Activity?{
        return if(activities.isEmpty()){
            null
        }else{
            activities.last
        }
    }

    /**
     * remove 移除 activity
     */
    fun remove(activity: Activity) {
        // Removes only the first matching entry, so an activity pushed twice keeps one copy.
        activities.remove(activity)
    }
}
