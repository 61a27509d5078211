/*
 * Loads the call identity for an order. getCallId asks CrewApi within the view model's scope and
 * publishes either the result or the caught error as a CallComposite in a state flow. Composables
 * read that flow through observeCompositeState.
 */
package com.fendavel.audiochat.impl.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fendavel.CrewApi
import com.fendavel.DataResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class CallId(val callType: String = "", val callId: String = "")

data class CallComposite(val audioCallId: DataResult<CallId>? = null)

/** Finds the call of an order at the backend. */
@HiltViewModel
class CrewCallViewModel @Inject constructor(private val crewApi: CrewApi) : ViewModel() {
    /**
     * Null until the first getCallId finishes, so the UI can tell "not requested yet" apart from a
     * result.
     */
    private val state = MutableStateFlow<CallComposite?>(null)

    @Composable
    fun observeCompositeState(): State<CallComposite?> = state.collectAsState()

    fun getCallId(orderId: String) {
        // Each call launches its own coroutine, so when calls overlap, the last one to finish sets
        // the state.
        viewModelScope.launch {
            state.value = CallComposite(
                try {
                    DataResult.Success(crewApi.orderCall(orderId))
                } catch (e: Exception) {
                    DataResult.Error(e)
                },
            )
        }
    }
}
