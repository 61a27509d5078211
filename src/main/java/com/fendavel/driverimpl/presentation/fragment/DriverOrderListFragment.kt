/*
 * Hosts the driver order list as a Compose screen inside a Hilt fragment. The injected tracer and
 * the two component APIs are passed down as composition locals. The content is then themed and
 * placed in a bottom sheet layout that holds the order nav graph. Navigation pairs a tracked
 * Compose nav controller with the fragment's own nav controller. After the first composition, a
 * deeplink found in the fragment arguments is launched from the current destination and then
 * dropped from the arguments.
 */
package com.fendavel.driverimpl.presentation.fragment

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
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.findNavController
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.DriverOrderNavGraph
import com.fendavel.HcuEntryComponentApi
import com.fendavel.HcuOrderListComponentApi
import com.fendavel.LightColorPalette
import com.fendavel.LocalHcuEntryComponentApi
import com.fendavel.LocalHcuOrderListComponentApi
import com.fendavel.LocalTracer
import com.fendavel.Tracer
import com.fendavel.TracerLifecycleSideEffect
import com.fendavel.Typography
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DriverOrderListFragment : Hilt_DriverOrderListFragment() {

    private companion object {
        /**
         * Label handed to rememberNavControllerWithDataDog so this screen's tracked navigation is
         * grouped under one feature name.
         */
        private const val DATADOG_FEATURE_PREFIX = "DriverOrderList"

        /**
         * Key under which androidx Navigation stores the Intent that opened this destination
         * through a deep link.
         */
        private const val DEEPLINK_ARGS_KEY = "android-support-nav:controller:deepLinkIntent"
    }

    @Inject lateinit var tracer: Tracer

    /**
     * Hilt fills these fields when the fragment attaches, so they are set before onCreateView
     * reads them.
     */
    @Inject internal lateinit var hcuEntryComponentApi: HcuEntryComponentApi
    @Inject internal lateinit var hcuOrderListComponentApi: HcuOrderListComponentApi

    /**
     * Read from the arguments on each use; the link leaves them once followed. Null when there are
     * no arguments, the key is missing, the value is not an Intent, or the Intent carries no data.
     */
    private val deeplinkIntent: Uri?
        get() {
            val intent = arguments?.get(DEEPLINK_ARGS_KEY) as? Intent
            return intent?.data
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // requireContext throws if the fragment is detached, but onCreateView is only called while
        // it is attached.
        val view = ComposeView(requireContext()).apply {
            setContent {
                // These locals wrap all content below, so the lifecycle side effect and every
                // screen in the graph can read the same injected instances.
                CompositionLocalProvider(
                    LocalTracer provides tracer,
                    LocalHcuEntryComponentApi provides hcuEntryComponentApi,
                    LocalHcuOrderListComponentApi provides hcuOrderListComponentApi,
                ) {
                    TracerLifecycleSideEffect()

                    MaterialTheme(
                        colorScheme = LightColorPalette,
                        typography = Typography,
                    ) {
                        Surface(color = MaterialTheme.colorScheme.background) {
                            BottomSheetWrapperLayout {
                                val dataDogTrackingNavController =
                                    rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
                                // Built again on each recomposition of this block, but the effect
                                // below is keyed on Unit, so it keeps the instance from its first
                                // run.
                                val navContext = AuthNavContext(
                                    navController = dataDogTrackingNavController,
                                    fragmentNavController = findNavController(),
                                    context = activity,
                                )
                                DriverOrderNavGraph(
                                    navController = navContext,
                                )

                                // Launches the internal deeplink passed in the fragment arguments,
                                // once: it then leaves them, so a view made again stays where it is
                                LaunchedEffect(Unit) {
                                    deeplinkIntent?.let {
                                        // A destination's hierarchy starts with the destination
                                        // itself, so this is the current destination's id. If the
                                        // back stack is still empty, the id falls back to 0.
                                        val currentDestinationId =
                                            dataDogTrackingNavController.currentBackStackEntry?.destination?.hierarchy?.firstOrNull()?.id
                                                ?: 0

                                        navContext.launchInternalDeeplink(it, currentDestinationId)
                                        arguments?.remove(DEEPLINK_ARGS_KEY)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return view
    }
}
