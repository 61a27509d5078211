/*
 * Hosts the batch picking flow as Compose content in a fragment and passes a navigation deep link
 * into it. onCreateView builds a ComposeView whose content nests the theme, a surface, the
 * injected tracer as a composition local, a bottom sheet wrapper and then the picker nav graph,
 * with each layer passing the fragment and view down. After the graph is composed, a one-time
 * effect reads the deep link from the arguments and hands it to the nav context along with the
 * current destination id. It then removes the link so it is not followed again.
 */
package com.fendavel.picker.impl.batchpicking.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.Navigation
import com.fendavel.AstroColors
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import androidx.compose.runtime.LaunchedEffect
import com.fendavel.LocalTracer
import com.fendavel.PickerNavGraph
import androidx.compose.material3.Surface
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
internal class PickerBatchPickingFragment : Hilt_PickerBatchPickingFragment() {

    /**
     * Read from the arguments on each use; the link leaves them once followed. This is null when
     * there are no arguments, when the stored value is not an Intent, or when that Intent carries
     * no data URI.
     */
    val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    /**
     * Hilt fills this when the fragment attaches, which is before onCreateView composes the
     * content that reads it.
     */
    @Inject
    lateinit var tracer: Tracer

    @Composable
    private fun themedContent(fragment: PickerBatchPickingFragment, view: ComposeView) {
        AstroTheme {
            surfaceContent(fragment, view)
        }
    }

    @Composable
    private fun AstroThemeScope.surfaceContent(fragment: PickerBatchPickingFragment, view: ComposeView) {
        Surface(color = AstroColors.colorScheme.background) {
            tracerProvidedContent(view, fragment)
        }
    }

    @Composable
    private fun tracerProvidedContent(view: ComposeView, fragment: PickerBatchPickingFragment) {
        CompositionLocalProvider(LocalTracer provides fragment.tracer) {
            bottomSheetContent(view, fragment)
        }
    }

    @Composable
    private fun bottomSheetContent(view: ComposeView, fragment: PickerBatchPickingFragment) {
        TracerLifecycleSideEffect()
        BottomSheetWrapperLayout {
            navGraphContent(view, fragment)
        }
    }

    @Composable
    private fun navGraphContent(view: ComposeView, fragment: PickerBatchPickingFragment) {
        // Remembered across recompositions, so the nav graph and the deep link effect below use
        // the same controller.
        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
        // Navigation.findNavController walks up from the ComposeView and throws
        // IllegalStateException if neither the view nor any ancestor has a NavController set, so
        // this fragment must sit inside a nav host.
        val authNavContext: AuthNavContext = AuthNavContext(
            navController = navController,
            fragmentNavController = Navigation.findNavController(view),
            context = fragment.activity,
        )

        PickerNavGraph(authNavContext = authNavContext)

        // Keyed on Unit, so it launches once when this content enters composition and is not
        // restarted by recomposition.
        LaunchedEffect(Unit) {
            fragment.deeplinkIntent?.let { deeplinkUri ->
                val currentDestinationId = navController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id ?: 0
                authNavContext.launchInternalDeeplink(deeplinkUri, currentDestinationId)
                // After removal, deeplinkIntent returns null, so a later view recreation does not
                // replay the same link.
                fragment.arguments?.remove(DEEPLINK_ARGS_KEY)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the destroy event of the view tree's lifecycle.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { themedContent(fragment = this@PickerBatchPickingFragment, view = this) }
        }

    private companion object {
        /**
         * Passed to rememberNavControllerWithDataDog when the nav controller is created.
         */
        const val DATADOG_FEATURE_PREFIX = "PickerBatchPicking"

        /**
         * key used to access the deeplink provided to this [Fragment]
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
