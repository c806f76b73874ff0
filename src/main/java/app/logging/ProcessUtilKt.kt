/*
 * Reads the running process list from the activity manager to find the current process's name and
 * to tell whether it is the main process. Debug status comes from the application info flags.
 */
package app.logging

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import app.init.ApplicationHolder

/**
 * 获取当前进程的名称
 * 一个应用可能运行在多个进程中
 */
fun getProcessName(): String? {
    //获得自己的myPid
    val pid = android.os.Process.myPid()
    //从application中获取ActivityManager
    val mActivityManager = ApplicationHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (appProcess in mActivityManager.runningAppProcesses) {
        // Matches by pid; null is returned if the current pid is not in the list.
        if (appProcess.pid == pid) {
            //获得进程名称
            return appProcess.processName
        }
    }
    //没获得进程名称
    return null
}

/**
 * 获取是否是Debug版本
 * @return true = Debug版本
 */
fun isDebuggable(): Boolean {
    return try {
        val info = ApplicationHolder.getApplication().applicationInfo
        // A nonzero bitwise AND means FLAG_DEBUGGABLE is set; any exception gives false.
        0 != (info.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    } catch (e: java.lang.Exception) {
        false
    }
}

/**
 * 判断是否是主进程
 * true 表示主进程
 */
fun Application.isMainProcess(): Boolean {
    val pid = android.os.Process.myPid()
    val application = this
    val activityManager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // 找到当前进程，进程名称与包名一样则是主进程
    return activityManager.runningAppProcesses.firstOrNull {
        it.pid == pid
    }?.processName == application.packageName
}
