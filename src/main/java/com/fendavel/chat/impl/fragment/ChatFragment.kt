/*
 * Hosts the chat feature's Compose navigation graph inside a fragment and forwards any navigation
 * deep link the fragment was opened with. onCreateView builds a ComposeView that supplies the
 * injected audio-call component through a composition local and wraps a themed Scaffold. Inside
 * it, an AuthNavContext joins the inner Compose controller with the fragment's own controller and
 * is handed to NavGraph. A one-time effect then reads the deep link from the arguments, routes it
 * internally unless it names the chat route, and clears it from the arguments.
 */
package com.fendavel.chat.impl.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.rememberNavController
import androidx.navigation.findNavController
import com.fendavel.AstroTheme
import com.fendavel.AudioCallInstructonComponent
import com.fendavel.AuthNavContext
import com.fendavel.BackgroundColors
import com.fendavel.ChatRoute
import com.fendavel.LocalAudioCallInstructionComponentApi
import com.fendavel.NavGraph
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ChatFragment : Hilt_ChatFragment() {

    /**
     * Hilt injects this before onCreateView runs, and onCreateView reads it to supply
     * LocalAudioCallInstructionComponentApi, so reading it earlier throws because the lateinit is
     * still unset.
     */
    @Inject
    lateinit var audioCallInstructonComponent: AudioCallInstructonComponent

    /**
     * Read from the arguments on each use; the link leaves them once followed. Null when the
     * fragment was opened without a deep link.
     */
    private val deeplinkIntent: Uri?
        get() = (arguments?.get(DEEPLINK_ARGS_KEY) as? Intent)?.data

    @SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            CompositionLocalProvider(
                LocalAudioCallInstructionComponentApi provides audioCallInstructonComponent,
            ) {
                AstroTheme {
                    Scaffold(
                        modifier = Modifier.background(BackgroundColors.bgColorLight),
                        topBar = {},
                    ) { padding ->
                        val navController = rememberNavController()
                        // Pairs the Compose controller, which handles routes inside this feature,
                        // with the fragment-level controller returned by findNavController.
                        val navigation = AuthNavContext(
                            navController = navController,
                            fragmentNavController = findNavController(),
                            context = activity,
                        )

                        // The graph is composed before the effect below runs, so the deep link is
                        // launched against a controller whose graph is already set.
                        NavGraph(navigation)

                        // Keyed on Unit, so the effect runs once when this composition enters and
                        // does not run again on recomposition.
                        LaunchedEffect(Unit) {
                            val uri = deeplinkIntent
                            // A link whose last segment equals ChatRoute.routePath is neither
                            // forwarded nor removed from the arguments; only links naming another
                            // route are launched.
                            if (uri != null && uri.lastPathSegment != ChatRoute.routePath) {
                                // hierarchy begins with the current destination itself, so
                                // firstOrNull yields that destination's id; with no back stack
                                // entry the id falls back to 0.
                                val startDestinationId =
                                    navController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id
                                        ?: 0

                                navigation.launchInternalDeeplink(
                                    uri,
                                    startDestinationId,
                                )
                                // Once the key is removed, later reads of deeplinkIntent return
                                // null, so a recreated view does not launch the same link again.
                                arguments?.remove(DEEPLINK_ARGS_KEY)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The key under which the Navigation component stores the deep link Intent in a
         * destination's arguments.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }
}
