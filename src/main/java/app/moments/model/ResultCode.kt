/*
 * Turns a post's audit code into its badge: label() reads the text through ApplicationHolder's
 * application, while colorRes() and backgroundRes() return resource ids.
 */
package app.moments.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.init.ApplicationHolder
import com.dx.show.R

/**
 * A post's audit status (0 pending, 1 approved, 2 rejected) and how its badge looks; other
 * values show as pending.
 */
enum class ResultCode(val code: Int) {
    PENDING(0),
    APPROVED(1),
    REJECTED(2);

    /**
     * Each when lists every entry with no else, so a new entry fails to compile until it is given
     * a string here, a colour and a background.
     */
    fun label(): String = ApplicationHolder.getApplication().getString(
        when (this) {
            PENDING -> R.string.audit_status_pending
            APPROVED -> R.string.audit_status_approved
            REJECTED -> R.string.audit_status_rejected
        }
    )

    @ColorRes
    fun colorRes(): Int = when (this) {
        PENDING -> R.color.audit_status_pending
        APPROVED -> R.color.audit_status_approved
        REJECTED -> R.color.audit_status_rejected
    }

    @DrawableRes
    fun backgroundRes(): Int = when (this) {
        PENDING -> R.drawable.bg_audit_status_pending
        APPROVED -> R.drawable.bg_audit_status_approved
        REJECTED -> R.drawable.bg_audit_status_rejected
    }

    companion object {
        /**
         * A worked case: from(2) gives REJECTED, while from(7) finds no entry and gives PENDING,
         * never null.
         */
        fun from(code: Int): ResultCode = entries.firstOrNull { it.code == code } ?: PENDING
    }
}
