/*
 * Hosts the picker-packer screens as Compose content inside a fragment. The returned ComposeView
 * wraps the nav graph in the theme, a background surface, the injected tracer (provided through
 * LocalTracer) and a bottom-sheet layout. A nested nav controller drives the graph, while
 * AuthNavContext also holds the fragment's own outer nav controller and the activity. When the
 * fragment was opened with a deep-link intent in its arguments, the first composition forwards
 * that link into the nested graph once and then drops it from the arguments, so it is not
 * replayed.
 */
package com.fendavel.pickerpacker.impl.presentation.fragment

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
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.findNavController
import com.fendavel.AstroTheme
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.LocalTracer
import com.fendavel.PickerPackerNavGraph
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PickerPackerFragment : Hilt_PickerPackerFragment() {

    @Inject
    lateinit var tracer: Tracer

    /**
     * Reads the intent the navigation library stores under the key below when it opens this
     * destination from a deep link; null when nothing is stored or the value isn't an Intent.
     */
    private val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AstroTheme {
                Surface(color = MaterialTheme.colorScheme.background) {
                    CompositionLocalProvider(LocalTracer provides tracer) {
                        TracerLifecycleSideEffect()
                        BottomSheetWrapperLayout {
                            val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                            val authNavContext = AuthNavContext(navController, this@apply.findNavController(), activity)
                            PickerPackerNavGraph(authNavContext)
                            LaunchedEffect(Unit) {
                                deeplinkIntent?.let {
                                    // Falls back to 0 when the nested graph has no current
                                    // destination yet.
                                    val id = navController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id ?: 0
                                    authNavContext.launchInternalDeeplink(it, id)
                                    arguments?.remove(DEEPLINK_ARGS_KEY)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private companion object {
        private const val DATADOG_FEATURE_PREFIX = "PickerPacker"
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
