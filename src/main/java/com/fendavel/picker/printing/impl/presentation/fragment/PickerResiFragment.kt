/*
 * Hosts a Compose navigation graph inside a fragment and passes on any deep link that the
 * fragment's navigation component delivered. onCreateView builds a ComposeView whose content wraps
 * composeNavContent in a theme, a surface, a tracer provider and a bottom-sheet layout.
 * composeNavContent joins an inner nav controller and the fragment's own controller in an
 * AuthNavContext mediator. That mediator is kept in composeNavMediator while the composition
 * lives, so onDestroy can clear its back stack. After the graph is composed, the deep link is read
 * from the arguments, launched and then removed so it is not followed again.
 */
package com.fendavel.picker.printing.impl.presentation.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.findNavController
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.PickerPrintingNavGraph
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.LocalTracer
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PickerResiFragment : Hilt_PickerResiFragment() {
    /**
     * Injected by Hilt before the view is created, and read during composition through
     * fragment.tracer.
     */
    @Inject
    lateinit var tracer: Tracer
    /**
     * Read from the arguments on each use; the link leaves them once followed.
     */
    private val deeplinkIntent: Uri? get() = readDeeplinkIntent()
    /**
     * Non-null only while composeNavContent is in composition; lets onDestroy reach the mediator
     * from outside Compose.
     */
    private var composeNavMediator: AuthNavContext? = null

    private fun readDeeplinkIntent(): Uri? = arguments?.let(::getDeeplinkIntent)

    /**
     * Yields null when the key is absent or its value is not an Intent; the linked Uri is the
     * Intent's data.
     */
    private fun getDeeplinkIntent(args: Bundle): Uri? =
        (args.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposing with the view tree's lifecycle triggers the onDispose that resets
            // composeNavMediator.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                themeContent(this, fragment = this@PickerResiFragment)
            }
        }
    }

    @Composable
    private fun themeContent(view: ComposeView, fragment: PickerResiFragment) {
        AstroTheme {
            themedSurface(fragment, view, MaterialTheme.colorScheme)
        }
    }

    @Composable
    private fun AstroThemeScope.themedSurface(
        fragment: PickerResiFragment,
        view: ComposeView,
        themeColors: ColorScheme
    ) {
        Surface(
            color = themeColors.background,
            content = {
                provideTracerContent(
                    view = view,
                    fragment = fragment
                )
            },
        )
    }

    @Composable
    private fun provideTracerContent(view: ComposeView, fragment: PickerResiFragment) {
        CompositionLocalProvider(LocalTracer provides fragment.tracer) {
            bottomSheetContent(view = view, fragment = fragment)
        }
    }

    @Composable
    private fun bottomSheetContent(view: ComposeView, fragment: PickerResiFragment) {
        TracerLifecycleSideEffect()
        BottomSheetWrapperLayout {
            composeNavContent(fragment = fragment, view = view)
        }
    }

    @Composable
    private fun composeNavContent(
        fragment: PickerResiFragment,
        view: ComposeView
    ) {
        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
        // A new mediator is built on each recomposition, but only the first is stored, because the
        // Unit-keyed DisposableEffect does not run again.
        val mediator = AuthNavContext(
            navController,
            view.findNavController(),
            fragment.activity
        )

        DisposableEffect(Unit) {
            createNavMediatorEffect(fragment, mediator)
        }

        // Back press first clears the inner back stack and then pops it.
        BackHandler { clearAndPopBackStack(mediator) }
        PickerPrintingNavGraph(mediator)

        // Runs once per composition, after PickerPrintingNavGraph has been composed, so the deep
        // link is launched against an existing graph.
        LaunchedEffect(Unit) {
            val intent = fragment.deeplinkIntent
            if (intent != null) {
                // Id of the current destination, the first of its hierarchy, which stays under the
                // linked screen; 0 if none
                mediator.launchInternalDeeplink(
                    intent,
                    navController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id ?: 0
                )
                // After removal, later reads of deeplinkIntent return null, so a recreated
                // composition does not launch the same link a second time.
                fragment.arguments?.remove(DEEPLINK_ARGS_KEY)
            }
        }
    }

    private fun DisposableEffectScope.createNavMediatorEffect(
        fragment: PickerResiFragment,
        mediator: AuthNavContext
    ): DisposableEffectResult {
        fragment.composeNavMediator = mediator
        // Resetting the field on dispose keeps onDestroy from using a mediator whose composition
        // is gone.
        return onDispose { fragment.composeNavMediator = null }
    }

    private fun clearAndPopBackStack(mediator: AuthNavContext) {
        mediator.clearBackStack()
        mediator.popBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Acts only if the composition has not yet been disposed; otherwise the field is already
        // null and nothing is cleared.
        composeNavMediator?.clearBackStack()
        composeNavMediator = null
    }

    private companion object {
        private const val DATADOG_FEATURE_PREFIX = "PickerPrinting"
        /**
         * Arguments key under which the navigation component stores the Intent that opened this
         * destination.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
