/*
 * Navigation helpers for feature graphs hosted in fragments. AuthNavContext pairs a feature's
 * inner Compose NavHostController with the outer fragment NavController, so screens can move
 * within the feature or leave it. rememberNavControllerWithDataDog logs each destination under a
 * feature prefix. safeNavigate checks a deep link before navigating to it.
 */
package com.fendavel

import android.app.Activity
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navOptions

/** What a feature graph is given by its host fragment. */
class AuthNavContext(
    val navController: NavHostController,
    val fragmentNavController: NavController,
    val context: Activity?,
) {
    /** Goes back to the start of this feature's graph. */
    fun clearBackStack() {
        // Pops back to the start destination's route without removing it, so only the start screen
        // remains. A graph with no start route is left as it is.
        navController.graph.startDestinationRoute?.let { navController.popBackStack(it, inclusive = false) }
    }

    /** Leaves the feature. */
    fun popBackStack() {
        fragmentNavController.popBackStack()
    }

    /** Opens a deep link of this feature's graph on top of where it is, unless it is there already. */
    fun launchInternalDeeplink(deeplink: Uri, popUpToDestinationId: Int = 0) {
        // Stops when the graph has no destination for the link or the current screen already
        // matches it, so repeated calls don't stack copies.
        if (!navController.graph.hasDeepLink(deeplink) || navController.currentDestination?.hasDeepLink(deeplink) == true) return
        navController.navigate(deeplink, navOptions {
            // The value 0 means no popUpTo. Any other id pops the stack back to that destination,
            // which stays because popUpTo is not inclusive by default.
            if (popUpToDestinationId != 0) popUpTo(popUpToDestinationId)
        })
    }
}

/** The NavController of a feature graph, its screens named after the feature in the logs. */
@Composable
fun rememberNavControllerWithDataDog(nameFeaturePrefixForMetrics: String): NavHostController {
    val navController = rememberNavController()
    // Keyed on the controller, the listener is added once per controller and removed on dispose,
    // so no listener outlives the composition.
    DisposableEffect(navController) {
        // A destination without a route is logged as the prefix followed by /null.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            Log.d("Navigation", "$nameFeaturePrefixForMetrics/${destination.route}")
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
    return navController
}

/** Navigates to a deep link when the graph has it; otherwise does nothing. */
fun NavController.safeNavigate(uri: Uri) {
    // navigate throws IllegalArgumentException for a deep link the graph lacks, so checking first
    // turns that case into a warning.
    if (graph.hasDeepLink(uri)) {
        navigate(uri)
    } else {
        Log.w("Navigation", "No destination for $uri")
    }
}
