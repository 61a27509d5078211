package com.fendavel.vb_impl_v4.presentation.fragment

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
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.Navigation
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.VbNavGraph
import com.fendavel.rememberNavControllerWithDataDog

internal class VbFragment : Fragment() {
    // Data of the deep link intent that the navigation component put into the arguments.
    private val deeplinkIntent: Uri?
        get() {
            // Null arguments or a non-Intent value both yield null.
            val candidate = arguments?.get(DEEPLINK_ARGS_KEY)
            return (candidate as? Intent)?.data
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext())
        .apply {
            // Ties disposal to the fragment view's lifecycle, so the composition is rebuilt with
            // each new view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AstroTheme {
                    Surface(
                        color = MaterialTheme.colorScheme.background,
                    ) {
                        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                        val authNavContext = AuthNavContext(
                            navController,
                            Navigation.findNavController(this@apply),
                            activity,
                        )
                        VbNavGraph(authNavContext)
                        // Forward the deep link that opened this fragment to the inner navigation graph.
                        LaunchedEffect(Unit) {
                            // Keyed on Unit, so the link is forwarded once per composition rather
                            // than on every recomposition; it then leaves the arguments, so a view
                            // made again does not forward it again.
                            val uri = deeplinkIntent
                            if (uri != null) {
                                // The first element of hierarchy is the current destination
                                // itself; 0 is passed when the back stack has no entry yet.
                                authNavContext.launchInternalDeeplink(
                                    uri,
                                    navController.currentBackStackEntry?.destination?.hierarchy
                                        ?.firstOrNull()?.id ?: 0,
                                )
                                arguments?.remove(DEEPLINK_ARGS_KEY)
                            }
                        }
                    }
                }
            }
        }

    private companion object {
        private const val DATADOG_FEATURE_PREFIX = "PickerVb"
        /**
         * Must match the navigation component's key exactly; otherwise deeplinkIntent stays null
         * and no link is forwarded.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
