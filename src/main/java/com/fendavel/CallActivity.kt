/*
 * One call screen per activity: onCreate shows the delegate's loading content, then, if
 * AstroCallManager has a participant, gets the audio call named "pending-" plus that participant's
 * id, draws the delegate's RootContent for it and fires StartOrderCallAction. Actions come back
 * through onCallAction; the base handles only LeaveCallAction, by leaving the call and finishing.
 * The current call lives in Compose state, so when redial swaps it the content set in onCreate
 * redraws for the new call. A finishing activity also leaves its call in onDestroy.
 */
package com.fendavel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import io.getstream.android.video.generated.models.VideoEvent
import kotlinx.coroutines.launch

/** What the call screen asks of its activity. */
interface CallHost {
    fun onCallAction(call: Call, action: CallAction)
    fun setContent(content: @Composable () -> Unit)
}

sealed class CallAction
object StartOrderCallAction : CallAction()
class RedialAction(val callType: String, val callId: String) : CallAction()
object OpenChatAction : CallAction()
object LeaveCallAction : CallAction()

enum class CallStatus { Ended }

/** How a call activity draws: its loading screen, and the call. */
interface UiDelegate<H : CallHost> {
    fun loadingContent(activity: H)

    @Composable
    fun H.RootContent(call: Call)
}

abstract class CallUiDelegateBase : UiDelegate<CallHost>

/**
 * An in-app audio call: the member joins the call that the screen asks for, and leaves it when the
 * screen is closed.
 */
abstract class CallActivity : Hilt_CallActivity(), CallHost {
    /**
     * Read during onCreate, so a subclass must have it ready by then.
     */
    abstract val uiDelegate: UiDelegate<CallHost>
    /**
     * Null until onCreate's coroutine gets the first call; redial reassigns it.
     */
    private var call by mutableStateOf<Call?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate; this override has no persistent bundle to pass, so it gets
        // null.
        onPreCreate(savedInstanceState, null)
        super.onCreate(savedInstanceState)
        uiDelegate.loadingContent(this)
        lifecycleScope.launch {
            // With no participant there is nothing to join, and the screen closes.
            val participant = AstroCallManager.participant ?: run {
                finish()
                return@launch
            }
            // For a participant id "42" this asks for call "pending-42" of type "audio_call".
            val first = Call.get(CALL_TYPE, "pending-${participant.id}", participant.id)
            call = first
            // The lambda reads the state field, not first, so after a redial the screen shows the
            // new call.
            setContent { call?.let { with(uiDelegate) { this@CallActivity.RootContent(it) } } }
            // Fired only once the call UI is in place.
            onCallAction(first, StartOrderCallAction)
        }
    }

    open fun onPreCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) = Unit

    /**
     * The cast makes the Compose setContent extension apply instead of this override, which would
     * otherwise call itself; every screen is wrapped in AstroTheme.
     */
    override fun setContent(content: @Composable () -> Unit) {
        (this as androidx.activity.ComponentActivity).setContent { AstroTheme { content() } }
    }

    override fun onCallAction(call: Call, action: CallAction) {
        // Every other action, including StartOrderCallAction and RedialAction, does nothing here
        // unless a subclass overrides this.
        if (action == LeaveCallAction) {
            call.leave()
            finish()
        }
    }

    /**
     * Receives the events of calls joined by redial, already moved to the UI thread.
     */
    open fun onCallEvent(call: Call, event: VideoEvent) = Unit

    /** Leaves the current call for [callType]:[callId] and joins that one. */
    fun redial(callType: String, callId: String) {
        // Without a participant the current call is kept as it is.
        val participant = AstroCallManager.participant ?: return
        // Leaves first, so the member is not in two calls at once.
        call?.leave()
        val next = Call.get(callType, callId, participant.id)
        next.subscribe { event -> runOnUiThread { onCallEvent(next, event) } }
        next.join()
        // Assigned after join, so the drawn content switches to the call just joined.
        call = next
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy for a configuration change has isFinishing false and keeps the call.
        if (isFinishing) call?.leave()
    }

    private companion object {
        const val CALL_TYPE = "audio_call"
    }
}

object CallEventHandler {
    /** The call is over for this screen: leave it and close. */
    fun leave(activity: CallActivity, call: Call) {
        // Same order as LeaveCallAction: leave the call, then close the screen.
        call.leave()
        activity.finish()
    }
}

@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Text("Menyiapkan panggilan")
        }
    }
}

/** The call: who is in it, and chat and hang-up. */
@Composable
fun AstroCallScreen(call: Call, callStatus: CallStatus?, onCallAction: (CallAction) -> Unit, onLeaveRoom: () -> Unit) {
    // Collected as state, so the status text updates as members join or drop.
    val participants by call.participants.collectAsState()
    Column(modifier = Modifier.fillMaxSize().padding(Spacing.spacingLg), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Panggilan", style = MaterialTheme.typography.headlineSmall)
        Text(
            when {
                callStatus == CallStatus.Ended -> "Panggilan berakhir"
                participants.size >= 2 -> "Terhubung"
                else -> "Menghubungkan"
            },
        )
        AstroButton(onClick = { onCallAction(OpenChatAction) }, text = "Chat")
        // onLeaveRoom runs before the leave action, which leaves the call and closes the activity.
        AstroButton(onClick = { onLeaveRoom(); onCallAction(LeaveCallAction) }, text = "Tutup", style = AstroButtonStyle.Variant.Secondary)
    }
}

/** Opens the app's own links. */
class RouterEngine(private val context: Context) {
    /**
     * Limited to this app's package, so only its own activities can take the link.
     */
    fun createIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
}

object WhatsappLauncher {
    /** Opens a WhatsApp chat with [phoneNumber]; throws when WhatsApp is missing. */
    fun goToWhatsapp(context: Context, phoneNumber: String, message: String) {
        // The Uri builder encodes the message into the text query parameter, so spaces and symbols
        // survive.
        val uri = Uri.parse("https://wa.me/$phoneNumber").buildUpon().appendQueryParameter("text", message).build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage("com.whatsapp"))
    }
}
