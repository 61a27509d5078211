/*
 * Shows the network diagnosis screen as Compose content inside a fragment. onCreateView builds a
 * ComposeView whose content wraps the screen in AstroTheme, and the screen's back callback is
 * forwarded to the host activity's back handling.
 */
package com.fendavel.networkdiagnose.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.fendavel.AstroTheme
import com.fendavel.AstroThemeScope
import com.fendavel.NetworkDiagnoseScreen
import com.fendavel.baseclass.fragment.BaseFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class NetworkDiagnoseFragment : Hilt_NetworkDiagnoseFragment() {

    @Composable
    private fun AstroThemeScope.diagnoseScreenContent() {
        NetworkDiagnoseScreen(onNavigateBack = { navigateBack() })
    }

    private fun navigateBack() {
        // When the fragment is not attached, activity is null and the back request is silently
        // dropped.
        activity?.onBackPressed()
    }

    @Composable
    private fun themedContent() {
        AstroTheme {
            diagnoseScreenContent()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { themedContent() }
        }
}
