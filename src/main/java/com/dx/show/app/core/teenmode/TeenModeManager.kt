/*
 * Keeps teen-mode settings for each logged-in account and decides when the night-time password
 * check must run. Settings are stored as a Gson JSON map in CacheConfig, keyed by the session
 * account key. The current account's entry is also copied into flat CacheConfig fields. A check is
 * needed only between 22:00 and 05:59, when teen mode is enabled with a password and that night
 * has not been verified yet. launchVerify starts VerifyActivity and sets a flag that
 * setVerifyDialogShowing(false) must clear.
 */
package com.dx.show.app.core.teenmode

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.logging.GsonUtils
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.ui.activities.LoginActivity
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.activities.OneTapLoginActivity
import com.dx.show.ui.activities.SplashActivity
import com.dx.show.ui.activities.VerifyActivity
import com.google.gson.reflect.TypeToken
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object TeenModeManager {
    /**
     * Produces the eight-digit year-month-day key that is compared with lastVerifiedDay.
     */
    private val DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.US)
    /**
     * Key of the night that was last verified. It lives only in memory, so a new process asks for
     * verification again.
     */
    private var lastVerifiedDay: String? = null
    /**
     * While true, launchVerify reports that verification is required but does not start a second
     * VerifyActivity.
     */
    private var verifyDialogShowing = false

    /**
     * Per-account record stored in the JSON map. An account with no record reads as these
     * defaults.
     */
    data class TeenModeAccountState(
        val enabled: Boolean = false,
        val configured: Boolean = false,
        val passwordHash: String = ""
    )

    fun hasPassword(): Boolean = currentAccountState().passwordHash.isNotBlank()

    fun isConfigured(): Boolean = currentAccountState().configured

    fun isEnabled(): Boolean = currentAccountState().enabled

    /**
     * Setup is offered only to an account with a session key, the only kind whose choice can be
     * stored.
     */
    fun isSetupNeeded(): Boolean = currentAccountKey() != null && !isConfigured()

    /**
     * The window runs from 22:00 to 05:59. For example, hour 23 gives true and hour 6 gives false.
     */
    fun isNightTime(calendar: Calendar = Calendar.getInstance()): Boolean {
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        return hour >= 22 || hour < 6
    }

    /**
     * todayKey is null by day, so this is always false outside the night window.
     */
    fun isVerifiedToday(): Boolean {
        val today = todayKey() ?: return false
        return lastVerifiedDay == today
    }

    /**
     * Unlike shouldRequireVerify, this ignores the time of day and the verification state.
     */
    fun isTeenModeActive(): Boolean {
        return AuthSessionManager.getLoginResult() != null && isEnabled() && hasPassword()
    }

    /**
     * configured stays true, so isSetupNeeded does not offer setup again after the password is
     * removed.
     */
    fun clearPassword() {
        updateAccountState { TeenModeAccountState(enabled = false, configured = true, passwordHash = "") }
        lastVerifiedDay = null
    }

    fun markVerifiedToday() {
        lastVerifiedDay = todayKey()
    }

    /**
     * Marking the night verified means the user who just set the password is not asked for it at
     * once. By day this stores null.
     */
    fun setPassword(rawPassword: String) {
        updateAccountState { TeenModeAccountState(enabled = true, configured = true, passwordHash = hashPassword(rawPassword)) }
        markVerifiedToday()
    }

    /**
     * An account with no password has an empty hash, which never equals a 64-character digest, so
     * the result is false.
     */
    fun verifyPassword(rawPassword: String): Boolean {
        return hashPassword(rawPassword) == currentAccountState().passwordHash
    }

    /**
     * Unlike launchVerify, this skips shouldRequireVerify and leaves verifyDialogShowing
     * untouched.
     */
    fun createVerifyIntent(context: Context): Intent {
        return Intent(context, VerifyActivity::class.java).apply {
            putExtra("extra_verify_protected_action", true)
        }
    }

    fun createMainIntent(context: Context, flags: Int = 0): Intent {
        return Intent(context, MainActivity::class.java).apply {
            this.flags = flags
        }
    }

    /**
     * Returns false only when no verification is needed, and callers should proceed only then.
     * True means the verify screen was started now or is already showing.
     */
    fun launchVerify(
        activity: Activity,
        openMainOnSuccess: Boolean,
        targetIntent: Intent? = null,
    ): Boolean {
        if (!shouldRequireVerify()) return false
        if (verifyDialogShowing) return true
        verifyDialogShowing = true
        val verifyIntent = Intent(activity, VerifyActivity::class.java).apply {
            putExtra("extra_open_main_on_success", openMainOnSuccess)
            targetIntent?.let { putExtra("extra_target_intent", it) }
        }
        activity.startActivity(verifyIntent)
        return true
    }

    class TeenModeLockedException : IllegalStateException()

    /**
     * The splash, login and verify screens are exempt, so the route to logging in or verifying is
     * never blocked.
     */
    fun shouldEnforceOn(activity: Activity): Boolean {
        return activity !is SplashActivity &&
            activity !is OneTapLoginActivity &&
            activity !is LoginActivity &&
            activity !is VerifyActivity
    }

    fun shouldRequireVerify(): Boolean {
        return AuthSessionManager.getLoginResult() != null &&
            isEnabled() &&
            hasPassword() &&
            isNightTime() &&
            !isVerifiedToday()
    }

    fun sessionKeyOf(loginResult: LoginResult): String = loginResult.sessionAccountKey()

    private fun currentAccountKey(): String? {
        val loginResult = AuthSessionManager.getLoginResult() ?: return null
        // A blank key counts as no account. Reads then return defaults, and updateAccountState
        // writes nothing.
        return sessionKeyOf(loginResult).takeIf { it.isNotBlank() }
    }

    // Hours after midnight count towards the night that started on the previous day.
    private fun todayKey(): String? {
        val now = Calendar.getInstance()
        if (!isNightTime(now)) return null
        // For example, 02:00 yields the previous day's key, the same key as 23:00 that evening, so
        // one verification covers the whole night.
        if (now.get(Calendar.HOUR_OF_DAY) < 6) {
            now.add(Calendar.DAY_OF_YEAR, -1)
        }
        return DATE_FORMAT.format(now.time)
    }

    private fun currentAccountState(): TeenModeAccountState {
        val accountKey = currentAccountKey() ?: return TeenModeAccountState()
        val states = loadAccountStates()
        states[accountKey]?.let { return it }

        // Migration runs only when the account has no entry. The migrated state is saved under
        // this key, so later reads find it in the map.
        migrateLegacyCurrentState(states)?.also { migrated ->
            states[accountKey] = migrated
            saveAccountStates(states)
            return migrated
        }
        return TeenModeAccountState()
    }

    private fun updateAccountState(transform: (TeenModeAccountState) -> TeenModeAccountState) {
        val accountKey = currentAccountKey() ?: return
        val states = loadAccountStates()
        // A missing entry falls back to currentAccountState, which may migrate and save on its own
        // before this map is written.
        val current = states[accountKey] ?: currentAccountState()
        states[accountKey] = transform(current)
        saveAccountStates(states)
        // Copies the new state into the flat fields. These are the same fields
        // migrateLegacyCurrentState reads while the map is empty.
        saveAccountState(states[accountKey] ?: TeenModeAccountState())
    }

    private fun loadAccountStates(): MutableMap<String, TeenModeAccountState> {
        // Blank or unparsable JSON gives an empty map, so every account reads as defaults.
        val json = CacheConfig.teenModeAccountStateJson.takeIf { it.isNotBlank() } ?: return linkedMapOf()
        val type = object : TypeToken<MutableMap<String, TeenModeAccountState>>() {}.type
        val states = try {
            GsonUtils.getSharedGson().fromJson<MutableMap<String, TeenModeAccountState>>(json, type)
        } catch (e: Exception) {
            null
        }
        return states ?: linkedMapOf()
    }

    private fun saveAccountStates(states: Map<String, TeenModeAccountState>) {
        CacheConfig.teenModeAccountStateJson = GsonUtils.toJson(states)
    }

    private fun saveAccountState(state: TeenModeAccountState) {
        CacheConfig.teenModeEnabled = state.enabled
        CacheConfig.teenModeConfigured = state.configured
        CacheConfig.teenModePasswordHash = state.passwordHash
    }

    // Carries the single pre-account state over when no per-account states exist yet.
    private fun migrateLegacyCurrentState(states: Map<String, TeenModeAccountState>): TeenModeAccountState? {
        // Only the first account read while the map is still empty inherits the flat fields. After
        // that they are never read back.
        if (states.isNotEmpty()) return null
        if (!CacheConfig.teenModeConfigured && !CacheConfig.teenModeEnabled && CacheConfig.teenModePasswordHash.isBlank()) {
            return null
        }
        return TeenModeAccountState(
            enabled = CacheConfig.teenModeEnabled,
            configured = CacheConfig.teenModeConfigured,
            passwordHash = CacheConfig.teenModePasswordHash
        )
    }

    /**
     * Prefixes a fixed string to the password, hashes it with SHA-256 and writes each byte as two
     * lowercase hex digits, 64 characters in all.
     */
    private fun hashPassword(rawPassword: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val source = "dx_show_teen_mode:$rawPassword"
        return digest.digest(source.toByteArray(Charsets.UTF_8)).joinToString(separator = "") { byte ->
            "%02x".format(byte)
        }
    }

    /**
     * The next check in the night window asks for the password again.
     */
    fun clearVerification() {
        lastVerifiedDay = null
    }

    /**
     * If this is not reset to false, launchVerify keeps returning true without ever showing the
     * verify screen again.
     */
    fun setVerifyDialogShowing(showing: Boolean) {
        verifyDialogShowing = showing
    }
}
