/*
 * Builds the hub feature graphs: putaway, monitoring, inbound with its quantity check, VB, the
 * kitchen's orders and the order chat. Most screens use RecordsScreen, which loads a feature's
 * records by path through FeatureRecordsViewModel and shows them with an optional action per
 * record. An action posts to an action path, shows the backend's message, then reloads the same
 * path. The audio-call instruction component must be provided through its composition local before
 * the chat graph reads it.
 */
package com.fendavel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/** A route of a feature graph, by its path. */
abstract class Route(val routePath: String)

object DeeplinkRoutes : Route("putaway-hub")
object MonitoringHubRoute : Route("monitoring-hub")
object InboundRoute : Route("inbound")
object CheckQuantityRoute : Route("check-quantity")
object FallbackRoute : Route("fallback")
object ChatRoute : Route("chat")

/**
 * Both route builders return the path unchanged, so they and routePath are interchangeable.
 */
fun Route.buildRoute(): String = routePath

fun Route.routeOrDefault(): String = routePath

/** A record of a hub feature: an item to put away or check, a monitoring entry, a message. */
data class HubRecord(
    val id: String = "",
    val name: String = "",
    val detail: String = "",
    val status: String = "",
)

data class RecordsResponse(val records: List<HubRecord> = emptyList())

/** Loads a feature's records from the backend and sends its actions there. */
@HiltViewModel
class FeatureRecordsViewModel @Inject constructor(private val crewApi: CrewApi) : ViewModel() {
    var records by mutableStateOf<List<HubRecord>?>(null)
        private set
    var message by mutableStateOf<String?>(null)
        private set

    fun load(path: String) {
        viewModelScope.launch {
            // A failure leaves records as they were and shows the message, so a failed reload
            // keeps the old list on screen.
            try {
                records = crewApi.records(path)
            } catch (e: Exception) {
                message = e.message
            }
        }
    }

    /** Sends [body] to [actionPath]; the backend's answer becomes the message, then [path] reloads. */
    fun act(actionPath: String, body: Map<String, Any>, path: String) {
        viewModelScope.launch {
            message = try {
                crewApi.act(actionPath, body).message
            } catch (e: Exception) {
                e.message
            }
            // Runs after the answer has been received, so the reload reflects the action. load
            // starts its own coroutine.
            load(path)
        }
    }
}

/** The plainest list of a feature's records, each with the action its name calls for. */
@Composable
private fun RecordsScreen(
    title: String,
    path: String,
    action: (@Composable (HubRecord, FeatureRecordsViewModel) -> Unit)? = null,
    viewModel: FeatureRecordsViewModel = hiltViewModel(),
) {
    // Loads again whenever the path changes, and once on entry.
    LaunchedEffect(path) { viewModel.load(path) }
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg).verticalScroll(rememberScrollState())) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        viewModel.message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Nothing is listed while records is null, which means the first load has not finished; an
        // empty result shows the no-data text.
        viewModel.records?.let { records ->
            if (records.isEmpty()) Text("Belum ada data")
            records.forEach { record ->
                Column(modifier = Modifier.padding(vertical = Spacing.spacingLg / 2)) {
                    Text(record.name, style = MaterialTheme.typography.titleMedium)
                    /**
                     * Joins only the non-empty parts. For example, detail "" and status "stored"
                     * show just "stored".
                     */
                    Text(listOf(record.detail, record.status).filter { it.isNotEmpty() }.joinToString(" · "))
                    action?.invoke(record, viewModel)
                }
            }
        }
    }
}

@Composable
fun KitchenNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "kitchen-order-list") {
        composable("kitchen-order-list") {
            val viewModel: OrderListViewModel = hiltViewModel()
            LaunchedEffect(Unit) { viewModel.load("kitchen") }
            OrderList("Pesanan dapur", viewModel)
        }
    }
}

@Composable
fun PutawayHubNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = DeeplinkRoutes.routePath) {
        composable(DeeplinkRoutes.routePath) {
            RecordsScreen("Putaway", "putaway", action = { record, viewModel ->
                if (record.status != "stored") {
                    TextButton(onClick = { viewModel.act("putaway/${record.id}", emptyMap(), "putaway") }) { Text("Simpan ${record.name}") }
                }
            })
        }
    }
}

@Composable
fun MonitoringHubNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = MonitoringHubRoute.routePath) {
        composable(MonitoringHubRoute.routePath) { RecordsScreen("Monitoring hub", "monitoring") }
    }
}

/** Inbound items, and the check of each one's counted quantity. */
@Composable
fun CheckQuantityNavGraph(authNavContext: AuthNavContext, startDestination: String) {
    val navController = authNavContext.navController
    // Shared by the inbound and fallback routes, so both show the same list with a button to the
    // quantity check.
    val inbound: @Composable () -> Unit = {
        RecordsScreen("Inbound", "inbound", action = { _, _ ->
            TextButton(onClick = { navController.navigate(CheckQuantityRoute.routePath) }) { Text("Cek jumlah") }
        })
    }
    // The caller's startDestination must be one of the three routes below.
    NavHost(navController = navController, startDestination = startDestination) {
        composable(InboundRoute.routePath, deepLinks = listOf(navDeepLink { uriPattern = "astro://inbound/${InboundRoute.routePath}" })) { inbound() }
        composable(FallbackRoute.routePath) { inbound() }
        composable(
            CheckQuantityRoute.routePath,
            deepLinks = listOf(navDeepLink { uriPattern = "astro://inbound/${CheckQuantityRoute.routePath}" }),
        ) {
            RecordsScreen("Cek jumlah", "inbound", action = { record, viewModel ->
                var quantity by remember(record.id) { mutableStateOf("") }
                Row {
                    OutlinedTextField(value = quantity, onValueChange = { quantity = it }, label = { Text("Jumlah ${record.name}") })
                    TextButton(onClick = {
                        viewModel.act("inbound/${record.id}/check", mapOf("quantity" to (quantity.toIntOrNull() ?: -1)), "inbound")
                    }) { Text("Cek ${record.name}") }
                }
            })
        }
    }
}

@Composable
fun VbNavGraph(authNavContext: AuthNavContext) {
    NavHost(navController = authNavContext.navController, startDestination = "vb") {
        composable("vb") { RecordsScreen("VB", "vb") }
    }
}

object BackgroundColors {
    val bgColorLight = Color(0xFFF5F7FA)
}

/** What the chat tells about in-app audio calls. */
class AudioCallInstructonComponent(private val appPreference: AppPreference) {
    /**
     * Reads the capability flag on every call, so the text follows the current preference.
     */
    fun instruction(): String = if (appPreference.audioCallCapability) {
        "Kamu juga bisa menelepon lewat aplikasi."
    } else {
        "Panggilan suara belum aktif."
    }

    /** The instruction as a sheet's content, with the button that closes it. */
    @Composable
    fun AudioCallInstructonComponent(modifier: Modifier, onClosePress: () -> Unit) {
        Column(modifier = modifier.padding(Spacing.spacingLg)) {
            Text(instruction())
            TextButton(onClick = onClosePress) { Text("Tutup") }
        }
    }
}

/**
 * Reading it where no component is provided throws, naming the missing component.
 */
val LocalAudioCallInstructionComponentApi =
    staticCompositionLocalOf<AudioCallInstructonComponent> { error("No AudioCallInstructonComponent") }

/** The chat of the member's order: the messages, and one to send. */
@Composable
fun NavGraph(navigation: AuthNavContext) {
    NavHost(navController = navigation.navController, startDestination = ChatRoute.routePath) {
        composable(ChatRoute.routePath, deepLinks = listOf(navDeepLink { uriPattern = "astro://chat/${ChatRoute.routePath}" })) {
            // The same view model is passed to RecordsScreen below, so the reload after sending
            // refreshes the list shown on screen.
            val viewModel: FeatureRecordsViewModel = hiltViewModel()
            var text by remember { mutableStateOf("") }
            Column {
                Text(LocalAudioCallInstructionComponentApi.current.instruction(), modifier = Modifier.padding(Spacing.spacingLg))
                Row(modifier = Modifier.padding(horizontal = Spacing.spacingLg)) {
                    OutlinedTextField(value = text, onValueChange = { text = it }, label = { Text("Pesan") })
                    TextButton(onClick = {
                        if (text.isNotBlank()) viewModel.act("chat/messages", mapOf("text" to text), "chat/messages")
                        text = ""
                    }) { Text("Kirim") }
                }
                RecordsScreen("Chat", "chat/messages", viewModel = viewModel)
            }
        }
    }
}
