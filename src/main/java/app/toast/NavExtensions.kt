/*
 * NavController extensions that navigate to a destination with a fixed set of animations. Forward
 * navigation sets four separate transitions. Back navigation reuses one hold animation for both
 * exit and popEnter.
 */
package app.toast

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.navOptions
import app.resources.AttrIds

fun NavController.navigateForward(
    @IdRes destinationId: Int,
    args: Bundle?,
) {
    navigate(
        destinationId,
        args,
        navOptions {
            anim {
                enter = AttrIds.navForwardEnter
                exit = AttrIds.navForwardExit
                popEnter = AttrIds.navForwardPopEnter
                popExit = AttrIds.navForwardPopExit
            }
        }
    )
}

fun NavController.navigateBack(
    @IdRes destinationId: Int,
    args: Bundle?,
) {
    navigate(
        destinationId,
        args,
        navOptions {
            // Exit and popEnter share navBackHold, so on this path only enter and popExit use
            // their own animations.
            anim {
                enter = AttrIds.navBackEnter
                exit = AttrIds.navBackHold
                popEnter = AttrIds.navBackHold
                popExit = AttrIds.navBackPopExit
            }
        }
    )
}
