/*
 * Hosts the authentication flow as Compose content inside a fragment and picks the first screen
 * from the entry argument. The theme, a background Surface and AuthNavGraph are nested in that
 * order. The graph receives a Compose nav controller, the fragment's own NavController and the
 * activity, bundled in AuthNavContext. Back handling depends on the entry: the login entry
 * finishes the activity, and any other entry pops the fragment back stack. While the fragment is
 * resumed, the activity's action bar is hidden; it is shown again on pause.
 */
package com.fendavel.authimpl.presentation.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.fragment.findNavController
import androidx.appcompat.app.AppCompatActivity
import com.fendavel.AstroColors
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.AuthNavContext
import com.fendavel.AuthNavGraph
import androidx.compose.material3.Surface
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint

/**
 * Fragment that hosts the authentication screens in one NavHost.
 *
 * The [entry] argument determines the starting destination:
 * - "login" → phone-login (default)
 * - "pin_create_home" → pin-create
 * - "pin_create_sidebar" → pin-create
 * - "pin_settings" → pin-settings
 * - "pin_reset_blocked" → pin-create
 */
@AndroidEntryPoint
class AuthFragment : Hilt_AuthFragment() {

    /**
     * Read from the arguments on each access; a missing bundle or key falls back to "login".
     */
    private val entry: String
        get() = arguments?.getString(ARG_ENTRY) ?: "login"

    /**
     * Maps entry to a route. For example, "pin_reset_blocked" gives "pin-create", and any unlisted
     * value, such as "login", gives "phone-login".
     */
    private val startDestination: String
        get() = when (entry) {
            "pin_create_home",
            "pin_create_sidebar",
            -> "pin-create"
            "pin_settings" -> "pin-settings"
            "pin_reset_blocked" -> "pin-create"
            else -> "phone-login"
        }

    @Composable
    private fun renderThemeSurface() {
        AstroTheme {
            renderAuthThemeContent()
        }
    }

    @Composable
    private fun AstroThemeScope.renderAuthThemeContent() {
        Surface(color = AstroColors.colorScheme.background) {
            renderNavHostContent()
        }
    }

    @Composable
    private fun renderNavHostContent() {
        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)

        // Bundles the Compose controller, the fragment-level NavController and the hosting
        // activity, which may be null, into one object for the graph.
        val astroNavController = AuthNavContext(
            navController = navController,
            fragmentNavController = findNavController(),
            context = activity,
        )

        // Gets the raw entry as well as the derived route, because three different entries share
        // the "pin-create" start destination.
        AuthNavGraph(
            astroNavController = astroNavController,
            onBack = { handleBackNavigation() },
            startDestination = startDestination,
            entry = entry,
        )
    }

    private fun handleBackNavigation() {
        // The login entry closes the activity; other entries pop the back stack
        if (entry == "login") {
            activity?.finish()
        } else {
            findNavController().popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Dispose the composition when the view tree lifecycle is destroyed
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
        )
        setContent { renderThemeSurface() }
    }

    /**
     * Shows the action bar again after onResume hid it. The safe cast makes this a no-op for an
     * activity that is not an AppCompatActivity.
     */
    override fun onPause() {
        super.onPause()
        (activity as? AppCompatActivity)?.supportActionBar?.show()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    private companion object {
        /**
         * Key under which a caller must put the entry string in the fragment's arguments; without
         * it the login flow starts.
         */
        private const val ARG_ENTRY = "entry"
        private const val DATADOG_FEATURE_PREFIX = "Auth"
    }
}
