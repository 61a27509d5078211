/*
 * Three compose destinations share one form composable and one view model class. Each destination
 * asks hiltViewModel for its own AuthViewModel, so the error and busy state belong to that screen.
 * The view model checks the input, runs the backend call in viewModelScope and then calls the
 * screen's callback, which decides where navigation goes. leaveAuth either replaces the auth
 * fragment with the loading fragment or pops back.
 */
package com.fendavel

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navOptions
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Sign-in and PIN screens: phone-login, pin-create and pin-settings. After sign-in the app goes on
 * to its loading screen; a PIN made or changed from home goes back there.
 */
@Composable
fun AuthNavGraph(
    astroNavController: AuthNavContext,
    onBack: () -> Unit,
    startDestination: String,
    entry: String,
) {
    val fragmentNavController = astroNavController.fragmentNavController
    // The entry decides the exit. From login, the app navigates to the loading fragment and pops
    // up to authFragment inclusive, so back no longer returns to sign-in. From any other entry, it
    // pops the fragment stack to whatever opened auth.
    val leaveAuth: () -> Unit = {
        if (entry == ENTRY_LOGIN) {
            fragmentNavController.navigate(
                R.id.loadingFragment,
                null,
                navOptions { popUpTo(R.id.authFragment) { inclusive = true } },
            )
        } else {
            fragmentNavController.popBackStack()
        }
    }
    BackHandler(onBack = onBack)
    NavHost(navController = astroNavController.navController, startDestination = startDestination) {
        composable(ROUTE_PHONE_LOGIN) {
            // A member whose PIN is already set leaves auth at once. Otherwise the flow goes on to
            // PIN creation, which then leaves through leaveAuth.
            PhoneLoginScreen(onSignedIn = { pinSet ->
                if (pinSet) leaveAuth() else astroNavController.navController.navigate(ROUTE_PIN_CREATE)
            })
        }
        composable(ROUTE_PIN_CREATE) { PinCreateScreen(onDone = leaveAuth) }
        composable(ROUTE_PIN_SETTINGS) { PinSettingsScreen(onDone = leaveAuth) }
    }
}

private const val ENTRY_LOGIN = "login"
private const val ROUTE_PHONE_LOGIN = "phone-login"
private const val ROUTE_PIN_CREATE = "pin-create"
private const val ROUTE_PIN_SETTINGS = "pin-settings"
private const val PIN_LENGTH = 6

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val crewApi: CrewApi,
    private val userSession: UserSession,
) : ViewModel() {
    /**
     * Held as Compose state so the forms redraw when it changes, and only this view model writes
     * it.
     */
    var error by mutableStateOf<String?>(null)
        private set
    var busy by mutableStateOf(false)
        private set

    /** Signs in; [onSignedIn] learns whether the member already has a PIN. */
    fun login(phoneNumber: String, pin: String, onSignedIn: (Boolean) -> Unit) {
        // A blank phone number is rejected before any request is made. The number is trimmed when
        // it is sent, and the PIN is sent as typed.
        if (phoneNumber.isBlank()) {
            error = "Nomor HP wajib diisi"
            return
        }
        request {
            val answer = crewApi.login(phoneNumber.trim(), pin)
            userSession.saveLogin(answer.token, answer.streamToken, answer.streamMemberId)
            // pinStatus is compared by name, so any value other than NOT_SET's name, including an
            // unknown one, counts as a PIN already set.
            onSignedIn(answer.pinStatus != PinStatus.NOT_SET.name)
        }
    }

    fun createPin(pin: String, confirmation: String, onDone: () -> Unit) {
        // The format check comes before the match check. "12345" with "12345" fails on length, and
        // "123456" with "123457" fails as not matching.
        val problem = pinProblem(pin) ?: if (pin != confirmation) "PIN tidak sama" else null
        if (problem != null) {
            error = problem
            return
        }
        request {
            crewApi.createPin(pin)
            onDone()
        }
    }

    fun changePin(oldPin: String, newPin: String, onDone: () -> Unit) {
        // Only the new PIN's format is checked, and the old PIN is sent as typed.
        val problem = pinProblem(newPin)
        if (problem != null) {
            error = problem
            return
        }
        request {
            crewApi.changePin(oldPin, newPin)
            onDone()
        }
    }

    /**
     * A PIN needs exactly PIN_LENGTH characters, all of them digits, so "12a456" and "1234567"
     * both return the message.
     */
    private fun pinProblem(pin: String): String? =
        if (pin.length != PIN_LENGTH || !pin.all { it.isDigit() }) "PIN harus $PIN_LENGTH angka" else null

    /** Runs a backend call; its failure becomes the screen's error. */
    private fun request(block: suspend () -> Unit) {
        // Clears the last error and marks the model busy before launching. busy is reset in
        // finally, whether the call succeeds or throws. A failure's message becomes the error,
        // which is null if the exception has no message. The callbacks inside a block run only
        // after the backend call returns normally.
        error = null
        busy = true
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                error = e.message
            } finally {
                busy = false
            }
        }
    }
}

@Composable
private fun AuthForm(
    title: String,
    fields: List<Pair<String, Boolean>>,
    button: String,
    viewModel: AuthViewModel,
    onSubmit: (List<String>) -> Unit,
) {
    // One text state per field, remembered across recompositions. Submit passes the values in
    // field order, and each screen destructures them in that order.
    val values = remember { fields.map { mutableStateOf("") } }
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        // A secret field hides its text and opens a numeric password keyboard, and any other field
        // opens the phone keyboard.
        fields.forEachIndexed { index, (label, secret) ->
            OutlinedTextField(
                value = values[index].value,
                onValueChange = { values[index].value = it },
                label = { Text(label) },
                singleLine = true,
                visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
                keyboardOptions = KeyboardOptions(keyboardType = if (secret) KeyboardType.NumberPassword else KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        viewModel.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Taps are ignored while a request is running, so this form runs only one request at a
        // time.
        AstroButton(
            modifier = Modifier.padding(top = Spacing.spacingLg),
            onClick = { if (!viewModel.busy) onSubmit(values.map { it.value }) },
            text = button,
        )
    }
}

@Composable
private fun PhoneLoginScreen(onSignedIn: (Boolean) -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    AuthForm("Masuk", listOf("Nomor HP" to false, "PIN" to true), "Masuk", viewModel) { (phone, pin) ->
        viewModel.login(phone, pin, onSignedIn)
    }
}

@Composable
private fun PinCreateScreen(onDone: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    AuthForm("Buat PIN", listOf("PIN baru" to true, "Ulangi PIN" to true), "Simpan", viewModel) { (pin, confirmation) ->
        viewModel.createPin(pin, confirmation, onDone)
    }
}

@Composable
private fun PinSettingsScreen(onDone: () -> Unit, viewModel: AuthViewModel = hiltViewModel()) {
    AuthForm("Ubah PIN", listOf("PIN lama" to true, "PIN baru" to true), "Simpan", viewModel) { (oldPin, newPin) ->
        viewModel.changePin(oldPin, newPin, onDone)
    }
}
