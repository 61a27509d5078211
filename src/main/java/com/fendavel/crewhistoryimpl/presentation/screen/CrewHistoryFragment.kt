/*
 * Hosts the picker history Compose navigation graph inside a Fragment. It passes any deep link
 * that the outer fragment navigation delivered on to the inner Compose graph. The link comes from
 * the fragment arguments. It is sent to AuthNavContext.launchInternalDeeplink along with the
 * current destination id.
 */
package com.fendavel.crewhistoryimpl.presentation.screen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.Navigation
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.PickerHistoryNavGraph
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CrewHistoryFragment : Fragment() {

    companion object {
        /**
         * Key under which androidx Navigation stores the Intent that opened this destination
         * through a deep link.
         */
        private const val DEEPLINK_ARGS_KEY =
            "android-support-nav:controller:deepLinkIntent"
        private const val DATADOG_FEATURE_PREFIX = "PickerHistory"
    }

    /**
     * Null when there are no arguments, when the key is missing or when the value is not an
     * Intent.
     */
    internal val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Dispose the Composition when viewLifecycleOwner is destroyed
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setContent {
            AstroTheme {
                val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                // Pairs the inner Compose controller with the outer fragment NavController, which
                // is found from this ComposeView.
                val authNavContext = AuthNavContext(
                    navController = navController,
                    fragmentNavController = Navigation.findNavController(this@apply),
                    context = this@CrewHistoryFragment.activity
                )
                PickerHistoryNavGraph(authNavContext = authNavContext)
                // Keyed on Unit, so it runs once after the graph first enters composition.
                LaunchedEffect(Unit) {
                    deeplinkIntent?.let {
                        // The first item of hierarchy is the current destination itself; the value
                        // falls back to 0 when the back stack is empty.
                        val id = navController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id ?: 0
                        authNavContext.launchInternalDeeplink(it, id)
                        // Removing the key makes deeplinkIntent null, so recreating the view does
                        // not launch the link again.
                        arguments?.remove(DEEPLINK_ARGS_KEY)
                    }
                }
            }
        }
    }
}
