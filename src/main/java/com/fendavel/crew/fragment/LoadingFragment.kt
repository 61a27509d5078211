/*
 * Shows a centered spinner while the view model loads the profile, then navigates to the driver
 * screen. The Compose content observes the view model's composite state, starts loading in one
 * effect and navigates from another once that state reports loaded.
 */
package com.fendavel.crew.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.fendavel.AppColors
import com.fendavel.crew.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoadingFragment : Hilt_LoadingFragment() {

    private val loadingViewModel: LoadingViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val navController = findNavController()
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the view is merely detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val compositeState by loadingViewModel.observeCompositeState()
                // Keyed on the loaded flag, so the effect re-runs only when it changes; a null
                // state counts as not loaded.
                LaunchedEffect(compositeState?.loaded) {
                    if (compositeState?.loaded == true) {
                        // Skips navigation once this screen is no longer current, so a repeated
                        // loaded signal cannot navigate a second time.
                        if (navController.currentDestination?.id != R.id.loadingFragment) return@LaunchedEffect
                        navController.navigate(LoadingDirections.actionLoadingToNavDriver())
                    }
                }

                // The Unit key starts loading once per composition, so each newly created view
                // loads again.
                LaunchedEffect(key1 = Unit) {
                    loadingViewModel.loadProfile()
                }

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = AppColors.bgColorBlue)
                }
            }
        }
    }
}
