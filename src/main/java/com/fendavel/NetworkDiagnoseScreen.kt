/*
 * Runs a network check against the backend and shows the outcome of each step. The view model
 * resolves the API host, times a ping through CrewApi, then traces the route to the resolved
 * address. After each step it appends a ProbeResult to an observable list that the screen redraws
 * from. The screen starts a run when it opens and again from the retry button.
 */
package com.fendavel

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fendavel.networkdiagnose.data.probe.NativeTraceroute
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.InetAddress
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class ProbeResult(val name: String, val ok: Boolean, val detail: String)

/** Probes the way to the backend: its name, the server itself, and the hops on the way. */
@HiltViewModel
class NetworkDiagnoseViewModel @Inject constructor(private val crewApi: CrewApi) : ViewModel() {
    /**
     * A snapshot state list, so each append recomposes the screen.
     */
    val results = mutableStateListOf<ProbeResult>()

    fun run() {
        // Cleared first so a retry starts from an empty list.
        results.clear()
        viewModelScope.launch {
            val host = Uri.parse(AppConfig.API_HRIS_URL).host.orEmpty()
            // probe gives null on failure, and a null address skips the traceroute below.
            val address = probe("DNS $host") {
                InetAddress.getByName(host).hostAddress.orEmpty()
            }
            probe("Server") {
                val started = System.currentTimeMillis()
                // The detail is the wall-clock time around the ping, such as 120 ms. This step
                // runs even when DNS failed.
                crewApi.ping()
                "${System.currentTimeMillis() - started} ms"
            }
            results += if (address == null) {
                ProbeResult("Traceroute", false, "Alamat server tidak diketahui")
            } else {
                // Runs on the IO dispatcher. A null answer means the traceroute could not run on
                // this device.
                val hops = withContext(Dispatchers.IO) { NativeTraceroute.nativeTracerouteSafe(address) }
                if (hops == null) ProbeResult("Traceroute", false, "Traceroute tidak tersedia di perangkat ini")
                else ProbeResult("Traceroute", true, hops.joinToString(" > "))
            }
        }
    }

    private suspend fun probe(name: String, block: suspend () -> String): String? = try {
        // The block runs on IO, but the append happens after withContext returns to
        // viewModelScope's main dispatcher, so the list only changes on the main thread.
        withContext(Dispatchers.IO) { block() }.also { results += ProbeResult(name, true, it) }
    } catch (e: Exception) {
        // The detail is the exception's message, or its toString when there is no message.
        results += ProbeResult(name, false, e.message ?: e.toString())
        null
    }
}

@Composable
fun NetworkDiagnoseScreen(onNavigateBack: () -> Unit, viewModel: NetworkDiagnoseViewModel = hiltViewModel()) {
    // Keyed on Unit, this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.run() }
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        Text("Diagnosa Jaringan", style = MaterialTheme.typography.titleLarge)
        viewModel.results.forEach {
            Text("${if (it.ok) "OK" else "Gagal"} · ${it.name}: ${it.detail}")
        }
        AstroButton(onClick = { viewModel.run() }, text = "Ulangi")
        AstroButton(onClick = onNavigateBack, text = "Kembali", style = AstroButtonStyle.Variant.Secondary)
    }
}
