/*
 * Forwards logger records to Bugly's log buffer, with priority 4 as warnings and 5 as errors;
 * other priorities are not buffered. A sanitized throwable is posted as a caught exception only
 * when BuglyTask's shared limiter allows it.
 */
package com.dx.show.app.init

import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import app.crashlog.sanitize
import app.logging.LogSink

object BuglyLogBridge : LogSink {
    override fun write(priority: Int, tag: String, record: String, throwable: Throwable?) {
        when (priority) {
            4 -> BuglyLog.w(tag, record)
            5 -> BuglyLog.e(tag, record)
        }
        if (throwable != null && BuglyTask.diagnostics.shouldReport(throwable)) {
            CrashReport.postCatchedException(throwable.sanitize())
        }
    }
}
