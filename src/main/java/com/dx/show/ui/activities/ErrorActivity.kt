/*
 * Shows a crash screen for CustomActivityOnCrash and lets the user restart the app. onCreate reads
 * the CaocConfig from the launching intent, passes the stack trace to CrashLogger on first
 * creation only, and wires the button to restartApp. restartApp starts the configured restart
 * activity when one is set, and otherwise uses the package's launcher intent. Each of the three
 * finish overrides calls BuglyTask.initBugly before finishing.
 */
package com.dx.show.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import cat.ereza.customactivityoncrash.config.CaocConfig
import com.dx.show.app.init.BuglyTask
import com.dx.show.databinding.ActivityErrorBinding
import app.logging.CrashLogger

class ErrorActivity : AppCompatActivity() {
	// 错误页不载入业务 ViewModel，只保留最小视图和重启入口。
	lateinit var binding: ActivityErrorBinding
	/**
	 * Set on the first restart attempt, so repeated taps or calls start only one restart; the
	 * button is also disabled on click.
	 */
	var restartTriggered = false

	override fun finish() {
		BuglyTask.initBugly(this)
		super.finish()
	}

	override fun finishAffinity() {
		BuglyTask.initBugly(this)
		super.finishAffinity()
	}

	override fun finishAndRemoveTask() {
		BuglyTask.initBugly(this)
		super.finishAndRemoveTask()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		BuglyTask.initBugly(this)
		binding = ActivityErrorBinding.inflate(layoutInflater)
		setContentView(binding.root)

		val config = CustomActivityOnCrash.getConfigFromIntent(intent)

		if (savedInstanceState == null) {
			// 仅在首次创建时处理崩溃堆栈，页面重建时不再重复处理。
			val stackTrace = CustomActivityOnCrash.getStackTraceFromIntent(intent)
			CrashLogger.recoverFromStack(stackTrace)
		}

		binding.errorButton.setOnClickListener { v ->
			v.isEnabled = false
			restartApp(config)
		}
	}

	fun restartApp(config: CaocConfig?) {
		if (restartTriggered) {
			return
		}
		restartTriggered = true
		CrashLogger.restartAfterCrash()
		val launcherActivityClass: Class<*>? = config?.restartActivityClass
		if (launcherActivityClass != null) {
			val intent = Intent(this, launcherActivityClass)
			// NEW_TASK together with CLEAR_TASK starts the restart activity in a fresh task
			// instead of on top of the crashed stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			intent.action = Intent.ACTION_MAIN
			intent.addCategory(Intent.CATEGORY_LAUNCHER)
			try {
				config?.eventListener?.onRestartAppFromErrorActivity()
			} catch (e: Exception) {
				CrashLogger.error("CrashRecovery", "Crash restart listener failed", e)
			}
			finish()
			startActivity(intent)
			return
		}
		// No restart activity is configured, so the package's launcher intent is used instead.
		launchLauncherActivity()
	}

	fun launchLauncherActivity() {
		val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
		if (launchIntent == null) {
			// With no launcher intent there is nothing to start, so the task's activities are
			// finished instead.
			finishAffinity()
			return
		}
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
		finish()
		startActivity(launchIntent)
	}
}
