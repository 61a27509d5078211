/*
 * Hosts the hub's Compose screens inside a fragment, supplying the injected tracer through
 * LocalTracer and an AuthNavContext that pairs a remembered inner nav controller with the
 * fragment's own NavController and activity. MonitoringHubNavGraph draws from that context, and a
 * one-shot effect sends any deep link found in the fragment arguments through the same context.
 * The tracer must be injected before onCreateView, since the composition reads it.
 */
package com.fendavel.monitoringhubimpl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import com.fendavel.AstroColors
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.LocalTracer
import com.fendavel.MonitoringHubNavGraph
import com.fendavel.MonitoringHubRoute
import androidx.compose.material3.Surface
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MonitoringHubFragment : Hilt_MonitoringHubFragment() {

    /**
     * Hilt assigns this during attach; since it is lateinit, any read before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var tracer: Tracer

    // Fetch deeplink data(If Any).
    val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    private companion object {
        private const val DATADOG_FEATURE_PREFIX = "MonitoringHub"
        /**
         * The navigation library stores the Intent that opened a deep link under this key in the
         * destination's arguments, so deeplinkIntent reads it here and the effect removes it.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed with the fragment's view tree lifecycle, not the window,
            // so each onCreateView builds a fresh one.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AstroTheme {
                    Surface(color = AstroColors.colorScheme.background) {
                        CompositionLocalProvider(LocalTracer provides tracer) {
                            TracerLifecycleSideEffect()

                            val datadogNavHost =
                                rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)

                            // Rebuilt on every recomposition, and the activity may be null if the
                            // fragment is detached.
                            val authNavContext = AuthNavContext(
                                datadogNavHost,
                                this@MonitoringHubFragment.findNavController(),
                                this@MonitoringHubFragment.activity
                            )

                            MonitoringHubNavGraph(authNavContext)

                            // The Unit key runs this once per composition; the link leaves the
                            // arguments once followed, so a view made again does not follow it again.
                            // A deep link whose last path segment is the hub's own route is not relaunched.
                            LaunchedEffect(key1 = Unit) {
                                // Handle deeplinks if any.
                                deeplinkIntent?.takeIf { it.lastPathSegment != MonitoringHubRoute.routePath }?.let { deeplink ->
                                    authNavContext.launchInternalDeeplink(deeplink)
                                    // A link ending in the hub route skips this branch and stays
                                    // in the arguments.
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
