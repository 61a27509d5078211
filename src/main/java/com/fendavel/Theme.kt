/*
 * Sets up the app's Material 3 theme and the building blocks its sheets share. AstroTheme applies
 * the light scheme and the default type scale, then runs its content with AstroThemeScope as the
 * receiver. AstroButton chooses a filled or outlined full-width button by variant. The PIN offer
 * and clear-data sheets are built from these buttons and the theme's typography. The close-dialog
 * container puts a right-aligned close button above any content.
 */
package com.fendavel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The app's colours, spacing and shared composables. */
val LightColorPalette: ColorScheme = lightColorScheme(
    primary = Color(0xFF1565C0),
    onPrimary = Color.White,
    secondary = Color(0xFF00897B),
    error = Color(0xFFC62828),
    background = Color.White,
    surface = Color.White,
)

/**
 * The default Material 3 type scale, with no overrides.
 */
val Typography = androidx.compose.material3.Typography()

object AppColors {
    // The same value as the palette's primary colour.
    val bgColorBlue = Color(0xFF1565C0)
}

object AstroColors {
    val colorScheme: ColorScheme
        /**
         * A composable getter: it reads the MaterialTheme around the caller, so it works only
         * inside composition.
         */
        @Composable get() = MaterialTheme.colorScheme
}

object Spacing {
    val spacingLg = 16.dp
    val spacing2xl = 32.dp
}

/**
 * Only serves as the receiver type of AstroTheme's content lambda.
 */
object AstroThemeScope

@Composable
fun AstroTheme(content: @Composable AstroThemeScope.() -> Unit) {
    MaterialTheme(colorScheme = LightColorPalette, typography = Typography) {
        AstroThemeScope.content()
    }
}

object AstroButtonStyle {
    enum class Variant { Primary, Secondary }
}

@Composable
fun AstroButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String,
    style: AstroButtonStyle.Variant = AstroButtonStyle.Variant.Primary,
) {
    when (style) {
        // fillMaxWidth is appended to the caller's modifier, so both variants are full-width by
        // default.
        AstroButtonStyle.Variant.Primary -> Button(onClick = onClick, modifier = modifier.fillMaxWidth()) { Text(text) }
        AstroButtonStyle.Variant.Secondary ->
            OutlinedButton(onClick = onClick, modifier = modifier.fillMaxWidth()) { Text(text) }
    }
}

/** Hosts a feature's screens, and the bottom sheets they open, in one box. */
@Composable
fun BottomSheetWrapperLayout(content: @Composable () -> Unit) {
    // A Box stacks its children, so later content is drawn over earlier content.
    Box { content() }
}

@Composable
fun BottomSheetWithCloseDialogContainer(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        // Arrangement.End pushes the close button to the right edge above the content.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("Tutup") }
        }
        content()
    }
}

@Composable
fun PinOfferContent(onCreatePinClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Amankan akunmu dengan PIN", style = MaterialTheme.typography.titleMedium)
        Text("Buat PIN untuk masuk lebih cepat dan aman.", modifier = Modifier.padding(vertical = 8.dp))
        AstroButton(onClick = onCreatePinClick, text = "Buat PIN")
    }
}

@Composable
fun ClearDataBottomSheetComponent(dismissing: () -> Unit, onClear: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(Spacing.spacingLg)) {
        Text("Hapus data aplikasi?", style = MaterialTheme.typography.titleMedium)
        Text("Semua data di perangkat ini akan dihapus.", modifier = Modifier.padding(vertical = 8.dp))
        // The sheet is dismissed before onClear runs.
        AstroButton(onClick = { dismissing(); onClear() }, text = "Hapus")
        // Cancelling only dismisses the sheet and never runs onClear.
        AstroButton(onClick = dismissing, text = "Batal", style = AstroButtonStyle.Variant.Secondary)
    }
}
