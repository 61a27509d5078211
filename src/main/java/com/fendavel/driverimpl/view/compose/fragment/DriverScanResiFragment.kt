/*
 * Shows the scan screen as Compose UI inside a Fragment, using two component APIs injected by Hilt
 * and two optional arguments. onCreateView returns a ComposeView whose content is nested in this
 * order: CompositionLocal providers for both APIs, then BottomSheetWrapperLayout, then AstroTheme,
 * then screenContent. screenContent pairs a Compose navigation controller with the fragment's own
 * NavController in an AuthNavContext. It passes DriverScanResiScreen the title, the arguments and
 * two callbacks, and both callbacks pop the fragment back stack.
 */
package com.fendavel.driverimpl.view.compose.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.findNavController
import com.fendavel.R
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.AuthNavContext
import com.fendavel.BottomSheetWrapperLayout
import com.fendavel.DriverScanResiScreen
import com.fendavel.HcuEntryComponentApi
import com.fendavel.HcuOrderListComponentApi
import com.fendavel.LocalHcuEntryComponentApi
import com.fendavel.LocalHcuOrderListComponentApi
import com.fendavel.rememberNavControllerWithDataDog
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DriverScanResiFragment : Hilt_DriverScanResiFragment() {

    companion object {
        private const val DATADOG_FEATURE_PREFIX = "DriverScanResi"
    }

    /**
     * Hilt fills this when the fragment attaches, so it is set before onCreateView composes
     * content that reads it. Reading it before injection throws, because the property is lateinit.
     */
    @Inject
    internal lateinit var hcuEntryComponentApi: HcuEntryComponentApi

    @Inject
    internal lateinit var hcuOrderListComponentApi: HcuOrderListComponentApi

    /**
     * Read once on first access. getBoolean yields false for a missing key, so null only comes
     * from absent arguments, and screenContent maps that null to false.
     */
    private val isPackageDropOff: Boolean? by lazy {
        arguments?.getBoolean("isPackageDropOff")
    }
    /**
     * Null when there are no arguments or no orderId key; the value is passed to the screen
     * unchanged.
     */
    private val orderId: String? by lazy {
        arguments?.getString("orderId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val context = requireContext()
        return ComposeView(context).apply {
            // Keeps the composition until the fragment's view lifecycle is destroyed, so it is
            // disposed with the fragment view and not merely when the ComposeView detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                providersContent(view = this@apply)
            }
        }
    }

    @Composable
    private fun providersContent(view: ComposeView) {
        // Makes both injected APIs readable through their CompositionLocals anywhere below this
        // point, including inside DriverScanResiScreen.
        CompositionLocalProvider(
            LocalHcuEntryComponentApi.provides(hcuEntryComponentApi),
            LocalHcuOrderListComponentApi.provides(hcuOrderListComponentApi),
        ) {
            bottomSheetLayoutContent(view = view)
        }
    }

    @Composable
    private fun bottomSheetLayoutContent(view: ComposeView) = BottomSheetWrapperLayout {
        bottomSheetWrapperContent(view = view)
    }

    @Composable
    private fun bottomSheetWrapperContent(
        view: ComposeView,
    ) = AstroTheme {
        screenContent(view = view)
    }

    @Composable
    private fun AstroThemeScope.screenContent(
        view: ComposeView
    ) {
        // Remembered across recompositions and created with the DATADOG_FEATURE_PREFIX value.
        val navController = rememberNavControllerWithDataDog(DATADOG_FEATURE_PREFIX)
        // view.findNavController walks up from the attached ComposeView to find the fragment's
        // NavController, so this fragment must be hosted by a navigation host.
        val component = AuthNavContext(
            navController = navController,
            fragmentNavController = view.findNavController(),
            context = activity,
        )
        val hcuEntryComponentApi = this@DriverScanResiFragment.hcuEntryComponentApi
        val title =
            getString(R.string.bottom_sheet_input_unique_code_ticker)
        val isPackageDropOff = this@DriverScanResiFragment.isPackageDropOff ?: false
        val orderId = this@DriverScanResiFragment.orderId
        DriverScanResiScreen(
            component = component,
            hcuEntryComponentApi = hcuEntryComponentApi,
            title = title,
            isPackageDropOff = isPackageDropOff,
            onBackArrowClick = { view.findNavController().popBackStack() },
            onCloseClick = { view.findNavController().popBackStack() },
            orderId = orderId,
        )
    }
}
