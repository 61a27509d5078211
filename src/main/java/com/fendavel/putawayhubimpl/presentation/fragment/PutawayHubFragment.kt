/*
 * Hosts the Putaway Hub Compose UI inside a Fragment by returning a ComposeView whose content
 * applies the theme and surface, then provides the injected tracer to everything below it. It
 * builds one AuthNavContext that combines the Compose root NavController with this Fragment's
 * NavController and the host activity, and hands it to PutawayHubNavGraph. After the graph is
 * composed, a one-time effect reads any deeplink Intent that the navigation component stored in
 * the arguments and forwards it through that same AuthNavContext. The tracer must be injected
 * before onCreateView reads it.
 */
package com.fendavel.putawayhubimpl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import com.fendavel.AstroColors
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.DeeplinkRoutes
import com.fendavel.LocalTracer
import com.fendavel.PutawayHubNavGraph
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Entry point Fragment for the Putaway Hub feature.
 *
 * This Fragment hosts the Compose UI.
 */
@AndroidEntryPoint
internal class PutawayHubFragment : Hilt_PutawayHubFragment() {
    companion object {
        private const val DATADOG_FEATURE_PREFIX = "PutawayHub"
        /**
         * Argument key under which the navigation component stores the deeplink Intent; both the
         * deeplinkIntent getter and the removal after handling use it.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }

    /**
     * Hilt field-injects this during attach, before onCreateView, so the composition can read it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var tracer: Tracer

    // Uri of the deeplink intent the navigation component put into the arguments, if any
    private val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the Fragment's view lifecycle, so it is disposed when the
            // view is destroyed even if the Fragment stays on the back stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AstroTheme {
                    Surface(color = AstroColors.colorScheme.background) {
                        // Descendants, including TracerLifecycleSideEffect, read the tracer
                        // through LocalTracer rather than receiving it as a parameter.
                        CompositionLocalProvider(LocalTracer provides tracer) {
                            TracerLifecycleSideEffect()
                            val rootNavController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                            val authNavContext = AuthNavContext(
                                navController = rootNavController,
                                fragmentNavController = findNavController(),
                                context = activity
                            )
                            PutawayHubNavGraph(
                                authNavContext = authNavContext
                            )

                            // Handle the deeplink once when the content enters composition
                            LaunchedEffect(Unit) {
                                // A URI whose last path segment equals DeeplinkRoutes.routePath is
                                // neither launched nor removed from the arguments; any other URI
                                // goes to launchInternalDeeplink.
                                deeplinkIntent?.let { uri ->
                                    if (uri.lastPathSegment != DeeplinkRoutes.routePath) {
                                        authNavContext.launchInternalDeeplink(uri)
                                        // A recreated view runs this LaunchedEffect again, so
                                        // removing the handled Intent stops the same deeplink from
                                        // launching twice.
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
}
