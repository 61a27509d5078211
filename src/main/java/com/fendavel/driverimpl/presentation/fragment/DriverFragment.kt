/*
 * Hosts the Compose driver navigation graph inside a Hilt fragment. onCreateView builds a
 * ComposeView that wraps the graph in the theme, a surface, a tracer provider and a bottom-sheet
 * layout. It then joins a Compose nav controller and the fragment's own NavController into one
 * AuthNavContext. If Navigation opened the fragment from a deep link, the first composition hands
 * the stored intent's URI to that context once.
 */
package com.fendavel.driverimpl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.findNavController
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.DriverNavGraph
import com.fendavel.LocalTracer
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DriverFragment : Hilt_DriverFragment() {

    /**
     * Hilt fills this when the fragment attaches, so it is set before the composition below reads
     * it.
     */
    @Inject
    lateinit var tracer: Tracer

    // Data of the intent that Navigation stores in the arguments when the fragment is opened via deep link
    private val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal to the fragment's view lifecycle rather than window detachment, so the
            // composition is released when the fragment view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AstroTheme {
                    Surface(
                        color = MaterialTheme.colorScheme.background
                    ) {
                        // Lets any composable below reach the injected tracer through LocalTracer.
                        CompositionLocalProvider(
                            LocalTracer provides tracer
                        ) {
                            BottomSheetWrapperLayout {
                                TracerLifecycleSideEffect()
                                // The Compose controller that DriverNavGraph runs on; the
                                // deep-link effect also reads its back stack.
                                val dataDogNavController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                                // this@apply is the ComposeView, so findNavController resolves the
                                // fragment-level NavController, not a Compose one; activity is
                                // null if the fragment is detached.
                                val navController = AuthNavContext(
                                    dataDogNavController,
                                    this@apply.findNavController(),
                                    activity,
                                )
                                DriverNavGraph(navController = navController)

                                // Forward the deep link that opened this fragment to the driver graph
                                LaunchedEffect(Unit) {
                                    // With Unit as key this runs once per composition; with no
                                    // deep link it does nothing.
                                    deeplinkIntent?.let { deeplinkUrl ->
                                        val currentDestination =
                                            dataDogNavController.currentBackStackEntry?.destination
                                        // hierarchy yields the destination itself first, so this
                                        // is its own id; 0 stands in when the back stack is still
                                        // empty.
                                        val currentNavId =
                                            currentDestination?.hierarchy?.firstOrNull()?.id
                                                ?: 0
                                        navController.launchInternalDeeplink(deeplinkUrl, currentNavId)
                                        // Followed once, so a view made again stays where it is.
                                        arguments?.remove(DEEPLINK_ARGS_KEY)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val DATADOG_FEATURE_PREFIX = "Driver"
        /**
         * Must equal the key NavController uses when it stores a deep-link intent in destination
         * arguments, or deeplinkIntent stays null.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
