/*
 * Runs an audio call screen on top of CallActivity and handles three call actions itself. Other
 * actions and events go to the base class. StartOrderCallAction asks CrewCallViewModel for a call
 * id using the order id from the intent. RootContent watches the view model's composite state: on
 * success it redials with the returned type and id, and on error it marks the call ended.
 * OpenChatAction opens either a routed chat URL or WhatsApp and then closes the activity. A
 * participant-left event leaves the call. Before creation, the status bar is made transparent with
 * dark icons.
 */
package com.fendavel.audiochat.impl.screen

import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fendavel.AstroCallScreen
import com.fendavel.Call
import com.fendavel.CallAction
import com.fendavel.CallActivity
import com.fendavel.CallEventHandler
import com.fendavel.CallHost
import com.fendavel.DataResult
import com.fendavel.CallStatus
import com.fendavel.CallUiDelegateBase
import com.fendavel.ColorUtils
import com.fendavel.ErrorLogger
import com.fendavel.LoadingScreen
import com.fendavel.OpenChatAction
import com.fendavel.R
import com.fendavel.RedialAction
import com.fendavel.RouterEngine
import com.fendavel.StartOrderCallAction
import com.fendavel.UiDelegate
import com.fendavel.WhatsappLauncher
import androidx.core.view.WindowInsetsControllerCompat
import com.fendavel.ktutil.exception.NonFatalException
import dagger.hilt.android.AndroidEntryPoint
import io.getstream.android.video.generated.models.CallSessionParticipantLeftEvent
import io.getstream.android.video.generated.models.VideoEvent
import javax.inject.Inject

@AndroidEntryPoint
class CrewCallActivity: CallActivity() {

    @Inject
    lateinit var routerEngine: RouterEngine

    /**
     * Supplies the composable root and loading screens the base activity renders.
     */
    override val uiDelegate: UiDelegate<CallHost> = CallUiDelegate()

    private val viewModel: CrewCallViewModel by viewModels()

    override fun onCallAction(call: Call, action: CallAction) {
        when(action) {
            StartOrderCallAction -> {
                // A missing extra becomes an empty order id, which is still passed to getCallId.
                // The result arrives later through the view model's composite state that
                // RootContent observes.
                val orderId = intent.extras?.getString("key_order_id", "") ?: ""
                viewModel.getCallId(orderId)
            }
            is RedialAction -> {
                redial(action.callType, action.callId)
            }
            OpenChatAction -> {
                val url = intent.extras?.getString("key_chat_url", "") ?: ""
                // When a chat URL exists, it is routed to its own screen and this call activity
                // closes.
                if (url.isNotBlank()) {
                    startActivity(routerEngine.createIntent(url))
                    finish()
                } else {
                    // Without a chat URL the chat is opened in WhatsApp instead
                    try {
                        val phoneNumber = intent.extras?.getString("key_phone_number", "") ?: ""
                        val message = intent.extras?.getString("key_chat_message", "") ?: ""
                        WhatsappLauncher.goToWhatsapp(this, phoneNumber, message)
                        finish()
                    } catch (e: Exception) {
                        val exception = NonFatalException("cannot open chat - ${e.localizedMessage}", "open chat call page")
                        ErrorLogger.error(exception.message ?: "", exception)
                        Toast.makeText(this, "Install aplikasi Whatsapp terlebih dahulu", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> super.onCallAction(call, action)
        }
    }

    override fun onCallEvent(call: Call, event: VideoEvent) {
        when(event) {
            is CallSessionParticipantLeftEvent -> {
                // Any CallSessionParticipantLeftEvent makes this side leave the call too, rather
                // than staying in the session.
                CallEventHandler.leave(this@CrewCallActivity, call)
            }
            else -> super.onCallEvent(call, event)
        }
    }

    override fun onPreCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // On API 26 and up, the window draws its own bars with a transparent status bar and
        // light-bar appearance, which gives dark icons. On older versions, the legacy
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is used. This styling is applied before the base
        // onPreCreate runs.
        if (Build.VERSION.SDK_INT >= 26) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // finally change the color
            window.statusBarColor = ColorUtils.getColor(this, R.color.transparent)
            WindowInsetsControllerCompat(window, window.decorView).setAppearanceLightStatusBars(true)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        super.onPreCreate(savedInstanceState, persistentState)
    }

    class CallUiDelegate: CallUiDelegateBase() {

        @Composable
        override fun CallHost.RootContent(
            call: Call,
        ) {
            // Taken from the composition's ViewModel store owner; audioCallId inside its composite
            // state holds the result of getCallId.
            val callViewModel: CrewCallViewModel = viewModel()
            val compositeState by callViewModel.observeCompositeState()
            val audioCallId = compositeState?.audioCallId

            // Remembered local status, null until a lookup error or a leave-room sets it to Ended;
            // it is passed straight into AstroCallScreen.
            var callStatus by remember { mutableStateOf<CallStatus?>(null) }

            // Keyed on audioCallId, so the effect runs again each time the result object changes.
            // Success redials with the returned callType and callId, Error ends the call, and any
            // other state, including null, does nothing.
            LaunchedEffect(audioCallId) {
                when (audioCallId) {
                    is DataResult.Success -> {
                        with(audioCallId.data) {
                            this@RootContent.onCallAction(call, RedialAction(callType, callId))
                        }
                    }

                    is DataResult.Error -> {
                        callStatus = CallStatus.Ended
                    }

                    else -> {}
                }
            }

            AstroCallScreen(
                call = call,
                callStatus = callStatus,
                onCallAction = {
                    this@RootContent.onCallAction(call, it)
                },
                onLeaveRoom = {
                    callStatus = CallStatus.Ended
                }
            )
        }

        /**
         * Replaces the whole activity content with a full-screen loader.
         */
        override fun loadingContent(activity: CallHost) {
            activity.setContent {
                LoadingScreen(modifier = Modifier.fillMaxSize())
            }
        }
    }
}
