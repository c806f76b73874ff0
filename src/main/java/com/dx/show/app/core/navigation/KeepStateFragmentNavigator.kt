/*
 * Navigates between fragment destinations by hiding the previous fragment instead of replacing it,
 * so earlier screens keep their views and state. Two parallel deques hold each back stack entry's
 * destination id and fragment tag. Each non-initial navigate pushes one FragmentManager
 * transaction named with an "index-id" string, and popBackStack rebuilds that name to pop exactly
 * that transaction. Overlay destinations leave the previous fragment visible. Scrim destinations
 * also get a shared RouteOverlayScrimFragment added before them. onSaveState and onRestoreState
 * keep both deques across process recreation.
 */
package com.dx.show.app.core.navigation

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import app.toast.TouchKeyboardHelper
import kotlin.collections.ArrayDeque

@Navigator.Name("fragment")
class KeepStateFragmentNavigator(
    val context: Context,
    val fragmentManager: FragmentManager,
    val containerId: Int,
    val overlayDestinationIds: Set<Int>,
    val scrimDestinationIds: Set<Int>
) : Navigator<FragmentNavigator.Destination>() {

    /**
     * Entry i of backStackIds and entry i of backStackTags describe the same screen, so both
     * deques must always be pushed and popped together.
     */
    val backStackIds = ArrayDeque<Int>()
    val backStackTags = ArrayDeque<String>()

    override fun onSaveState(): Bundle {
        return Bundle().apply {
            putIntArray(KEY_BACK_STACK_IDS, backStackIds.toIntArray())
            putStringArray(KEY_BACK_STACK_TAGS, backStackTags.toTypedArray())
        }
    }

    override fun onRestoreState(savedState: Bundle) {
        backStackIds.clear()
        savedState.getIntArray(KEY_BACK_STACK_IDS)?.forEach(backStackIds::addLast)

        backStackTags.clear()
        // Without saved tags, the tags are rebuilt as plain id strings, one per id, so the two
        // deques stay the same length.
        savedState.getStringArray(KEY_BACK_STACK_TAGS)
            ?.forEach(backStackTags::addLast)
            ?: backStackIds.map { destinationId -> destinationId.toString() }
                .toTypedArray()
                .forEach(backStackTags::addLast)
    }

    override fun createDestination(): FragmentNavigator.Destination {
        return FragmentNavigator.Destination(this)
    }

    override fun navigate(
        destination: FragmentNavigator.Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // Once the FragmentManager has saved state it rejects commits, so null reports that no
        // navigation happened.
        if (fragmentManager.isStateSaved) {
            return null
        }

        val className = resolveClassName(destination.className)
        val transaction = fragmentManager.beginTransaction()
        var initialNavigate = false

        // Animations are set before any hide or add so that those operations use them.
        applyCustomAnimations(transaction, navOptions)
        addSharedElements(transaction, navigatorExtras)

        val currentTag = backStackTags.lastOrNull()
        val currentFragment = currentTag?.let(fragmentManager::findFragmentByTag)

        currentFragment?.view?.let(TouchKeyboardHelper::hideKeyboard)

        // For a normal destination, the current fragment is hidden and capped at STARTED, which
        // leaves only the new fragment resumed. For an overlay destination, the current fragment
        // stays visible.
        if (destination.id !in overlayDestinationIds) {
            currentFragment?.let { fragment ->
                transaction.hide(fragment)
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
            }
            hideScrimFragments(transaction)
        }

        if (backStackIds.isEmpty()) {
            initialNavigate = true
        }

        // For example, with ids [10, 20] and tags ["1-10", "2-20"], a single-top navigation to 20
        // reuses tag "2-20". Without single top it builds "3-20".
        val shouldNavigateSingleTop = navOptions?.shouldLaunchSingleTop() == true &&
            !initialNavigate &&
            backStackIds.lastOrNull() == destination.id

        val targetTag = if (shouldNavigateSingleTop) {
            backStackTags.last()
        } else {
            buildBackStackTag(backStackIds.size + 1, destination.id)
        }

        // Animations are zeroed so the scrim appears instantly, then restored for the destination
        // fragment added after it.
        if (destination.id in scrimDestinationIds) {
            transaction.setCustomAnimations(0, 0, 0, 0)
            showScrimFragment(transaction, destination.id)
            applyCustomAnimations(transaction, navOptions)
        }

        val fragment = if (currentFragment != null && shouldNavigateSingleTop) {
            currentFragment
        } else {
            fragmentManager.fragmentFactory
                .instantiate(context.classLoader, className)
                .apply {
                    arguments = args?.let(::Bundle)
                    transaction.add(containerId, this, targetTag)
                }
        }

        // Only a reused fragment is already added at this point, so it gets the new arguments and
        // is shown again, undoing the hide above.
        if (fragment.isAdded) {
            fragment.arguments = args?.let(::Bundle)
            transaction.show(fragment)
        }
        transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)

        // The first destination is committed immediately without a FragmentManager back stack
        // entry, so it can never be popped. popBackStack enforces the same rule by refusing when
        // one entry is left.
        if (initialNavigate) {
            backStackIds.addLast(destination.id)
            backStackTags.addLast(targetTag)
            transaction.commitNow()
        } else {
            if (shouldNavigateSingleTop) {
                backStackIds.removeLastOrNull()
                backStackTags.removeLastOrNull()
            }
            backStackIds.addLast(destination.id)
            backStackTags.addLast(targetTag)
            // The name uses the new size, so it matches targetTag, such as "3-20". On single top
            // the size is unchanged and the name repeats the existing tag.
            transaction.addToBackStack(buildBackStackTag(backStackIds.size, destination.id))
            transaction.commit()
        }

        return destination
    }

    override fun popBackStack(): Boolean {
        if (fragmentManager.isStateSaved || backStackIds.size <= 1) {
            return false
        }

        // After the removal, size + 1 is the index this entry had when it was pushed. For ids [10,
        // 20, 30], popping 30 leaves size 2 and rebuilds "3-30". Popping that transaction
        // inclusively reverses its hide and show steps.
        val destinationId = backStackIds.removeLast()
        val currentFragment = backStackTags.removeLast().let(fragmentManager::findFragmentByTag)

        currentFragment?.view?.let(TouchKeyboardHelper::hideKeyboard)
        fragmentManager.popBackStack(buildBackStackTag(backStackIds.size + 1, destinationId), FragmentManager.POP_BACK_STACK_INCLUSIVE)
        return true
    }

    fun resolveClassName(className: String): String {
        // A leading dot means the name is relative to the app package, so ".Foo" becomes the
        // package name followed by ".Foo".
        return if (className.startsWith('.')) {
            context.packageName + className
        } else {
            className
        }
    }

    fun applyCustomAnimations(
        transaction: FragmentTransaction,
        navOptions: NavOptions?
    ) {
        // -1 marks an unset animation. If any of the four is set, the unset ones become 0, meaning
        // no animation.
        val enterAnim = navOptions?.enterAnim ?: -1
        val exitAnim = navOptions?.exitAnim ?: -1
        val popEnterAnim = navOptions?.popEnterAnim ?: -1
        val popExitAnim = navOptions?.popExitAnim ?: -1

        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            transaction.setCustomAnimations(
                if (enterAnim != -1) enterAnim else 0,
                if (exitAnim != -1) exitAnim else 0,
                if (popEnterAnim != -1) popEnterAnim else 0,
                if (popExitAnim != -1) popExitAnim else 0
            )
        }
    }

    fun addSharedElements(
        transaction: FragmentTransaction,
        navigatorExtras: Navigator.Extras?
    ) {
        // Extras of any other Navigator type are ignored.
        val extras = navigatorExtras as? FragmentNavigator.Extras ?: return
        extras.sharedElements.forEach { (view, name) ->
            transaction.addSharedElement(view, name)
        }
    }

    /**
     * Every scrim fragment already in the manager is hidden whenever a normal destination is
     * shown.
     */
    fun hideScrimFragments(transaction: FragmentTransaction) {
        scrimDestinationIds.forEach { destinationId ->
            fragmentManager.findFragmentByTag(scrimFragmentTag(destinationId))?.let { fragment ->
                transaction.hide(fragment)
            }
        }
    }

    fun showScrimFragment(transaction: FragmentTransaction, destinationId: Int) {
        val tag = scrimFragmentTag(destinationId)
        // Each scrim destination id gets one scrim fragment, found by tag. It is created and added
        // only the first time.
        val fragment = fragmentManager.findFragmentByTag(tag) ?: RouteOverlayScrimFragment().also { newFragment ->
            transaction.add(containerId, newFragment, tag)
        }
        // A fragment added in this same transaction is not yet added, so only an existing scrim
        // fragment needs show.
        if (fragment.isAdded) {
            transaction.show(fragment)
        }
    }

    /**
     * Produces names such as "2-20", which serve both as fragment tags and as FragmentManager back
     * stack names.
     */
    fun buildBackStackTag(index: Int, destinationId: Int): String = "$index-$destinationId"

    fun scrimFragmentTag(destinationId: Int): String = "route-scrim-$destinationId"

    companion object {
        private const val KEY_BACK_STACK_IDS = "keep_state_fragment_navigator_back_stack_ids"
        private const val KEY_BACK_STACK_TAGS = "keep_state_fragment_navigator_back_stack_tags"
    }
}
