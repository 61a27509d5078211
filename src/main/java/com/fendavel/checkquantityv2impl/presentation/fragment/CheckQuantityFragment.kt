/*
 * Hosts the check-quantity flow in a fragment whose view is a ComposeView, nesting theme, surface,
 * tracer provider and navigation graph in that order. The start destination comes from the deep
 * link intent that navigation stored in the fragment arguments. If the link's last path segment is
 * one of the default routes, the graph starts there. Otherwise it starts at the built
 * check-quantity route and then passes the full link to launchInternalDeeplink.
 */
package com.fendavel.checkquantityv2impl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.CheckQuantityNavGraph
import com.fendavel.CheckQuantityRoute
import com.fendavel.InboundRoute
import com.fendavel.LocalTracer
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.buildRoute
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class CheckQuantityFragment : Hilt_CheckQuantityFragment() {

    @Inject
    lateinit var tracer: Tracer

    /**
     * Compared against the deep link's last path segment, both to pick the start destination and
     * to decide whether the link still needs forwarding.
     */
    internal val defaultStartRouting: List<String>
        get() = listOf(InboundRoute.routePath, CheckQuantityRoute.routePath)

    // Data of the navigation deep link intent stored in the fragment arguments
    internal val deeplinkIntent: Uri? by lazy {
        (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the fragment's view lifecycle is destroyed, not when the
        // view is detached.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            themeContent()
        }
    }

    @Composable
    private fun tracerProviderContent() {
        // Lets composables inside the navigation graph read the injected tracer through
        // LocalTracer.
        CompositionLocalProvider(
            LocalTracer provides tracer,
            content = {
                navGraphContent()
            },
        )
    }

    @Composable
    private fun themeContent() {
        AstroTheme(
            content = {
                surfaceContent()
            }
        )
    }

    @Composable
    private fun surfaceContent() {
        Surface(
            color = MaterialTheme.colorScheme.background,
            content = {
                tracerProviderContent()
            }
        )
    }

    @Composable
    private fun navGraphContent() {
        TracerLifecycleSideEffect()
        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
        // Pairs the inner Compose nav controller with the fragment's own nav controller and
        // activity.
        val authNavContext = AuthNavContext(navController, findNavController(), activity)
        CheckQuantityNavGraph(
            authNavContext = authNavContext,
            startDestination = if (defaultStartRouting.contains(deeplinkIntent?.lastPathSegment.orEmpty())) {
                deeplinkIntent?.lastPathSegment.orEmpty()
            } else {
                CheckQuantityRoute.buildRoute()
            }
        )

        // Handle internal deeplinks
        LaunchedEffect(Unit) {
            deeplinkIntent?.let {
                // A link outside the default routes has already started at the default route, so
                // it is forwarded here.
                if (!defaultStartRouting.contains(it.lastPathSegment)) {
                    authNavContext.launchInternalDeeplink(deeplink = it)
                }
            }
        }
    }

    private companion object {
        private const val DATADOG_FEATURE_PREFIX = "InboundCheckQuantity"
        /**
         * Key under which the Navigation library puts the deep link intent in the fragment
         * arguments.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
