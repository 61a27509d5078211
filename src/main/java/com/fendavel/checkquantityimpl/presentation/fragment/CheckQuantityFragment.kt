/*
 * Hosts the check-quantity Compose navigation graph in a fragment and picks its start route from
 * the deep link the fragment was opened with. When the link's last path segment is one of the
 * default routes, that segment becomes the start route. Otherwise the graph starts at the fallback
 * route, and a one-time effect forwards the whole link through AuthNavContext.
 */
package com.fendavel.checkquantityimpl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import com.fendavel.AstroTheme
import com.fendavel.baseclass.fragment.BaseFragment
import com.fendavel.AuthNavContext
import com.fendavel.CheckQuantityNavGraph
import com.fendavel.CheckQuantityRoute
import com.fendavel.FallbackRoute
import com.fendavel.rememberNavControllerWithDataDog
import com.fendavel.routeOrDefault

class CheckQuantityFragment : BaseFragment() {

    /**
     * Lazy, so the URI is read from the arguments once and then cached; the arguments key is never
     * removed, so every new view sees the same link.
     */
    private val deeplinkIntent: Uri? by lazy {
        (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data
    }

    /**
     * These are the routes the graph may start on directly; a link ending in any other segment
     * goes through the fallback start followed by launchInternalDeeplink.
     */
    private val defaultStartRouting: List<String>
        get() = listOf(
            CheckQuantityRoute.routePath,
            FallbackRoute.routePath,
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the fragment's view lifecycle is destroyed, so the nav
        // controller and the effect are recreated with each new view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AstroTheme {
                Surface(
                    color = MaterialTheme.colorScheme.background,
                ) {
                    val navController = rememberNavControllerWithDataDog(
                        nameFeaturePrefixForMetrics = DATADOG_FEATURE_PREFIX
                    )
                    val nav = AuthNavContext(
                        navController = navController,
                        fragmentNavController = findNavController(),
                        context = activity,
                    )
                    // For example, a link ending in CheckQuantityRoute.routePath starts the graph
                    // there directly, while a link ending in some other segment starts it at
                    // FallbackRoute.routeOrDefault().
                    CheckQuantityNavGraph(
                        nav,
                        deeplinkIntent?.lastPathSegment.orEmpty()
                            .takeIf { defaultStartRouting.contains(it) }
                            ?: FallbackRoute.routeOrDefault(),
                    )

                    LaunchedEffect(Unit) {
                        val uri = deeplinkIntent
                        // Mirrors the start-route check, so a link already used as the start route
                        // is not launched again; only links outside defaultStartRouting are
                        // forwarded, and no start destination id is passed.
                        if (uri != null && defaultStartRouting.none { it == uri.lastPathSegment }) {
                            nav.launchInternalDeeplink(uri)
                        }
                    }
                }
            }
        }
    }

    private companion object {
        /**
         * Prefix passed to the nav controller factory to name this feature's metrics.
         */
        private const val DATADOG_FEATURE_PREFIX = "InboundCheckQuantity"
        /**
         * The key under which the Navigation component stores the deep link Intent in a
         * destination's arguments.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
