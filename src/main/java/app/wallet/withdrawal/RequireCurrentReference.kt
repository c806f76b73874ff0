/*
 * Lets an AuthSession check be passed wherever a () -> Unit is expected; each call runs
 * requireCurrent.
 */
package app.wallet.withdrawal

import com.dx.show.app.data.repository.AuthSession

/** Function reference to [AuthSession.requireCurrent]. */
class RequireCurrentReference(
    private val receiver: AuthSession,
) : () -> Unit {
    override fun invoke() {
        receiver.requireCurrent()
    }
}
