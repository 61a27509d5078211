/*
 * loadProfile fetches the profile in the view model's scope and stores its staff on the injected
 * UserSession. Then, whether the call returned or threw, it marks the state loaded, and the screen
 * reads that through observeCompositeState.
 */
package com.fendavel.crew.fragment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fendavel.CrewApi
import com.fendavel.ErrorLogger
import com.fendavel.SessionManager
import com.fendavel.UserSession
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class LoadingState(val loaded: Boolean)

/** Loads the signed-in member's profile and roles before home opens. */
@HiltViewModel
class LoadingViewModel @Inject constructor(
    private val crewApi: CrewApi,
    private val userSession: UserSession,
) : ViewModel() {
    /**
     * This stays null until loadProfile's coroutine has finished.
     */
    private val state = MutableStateFlow<LoadingState?>(null)

    @Composable
    fun observeCompositeState(): State<LoadingState?> = state.collectAsState()

    fun loadProfile() {
        viewModelScope.launch {
            try {
                userSession.staffModel = crewApi.profile().staff
            } catch (e: Exception) {
                // Home loads the profile again and meets the failure itself: its error and
                // Refresh, or, for a session that the backend ended, its message and sign-in.
                ErrorLogger.error("Profile load failed", e)
                SessionManager.isForceLogoutTriggered = false
            }
            // This is reached on success and failure alike, so a failed load still lets the screen
            // move on.
            state.value = LoadingState(loaded = true)
        }
    }
}
