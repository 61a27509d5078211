/*
 * Opens a full-screen image slider from ImagePreviewArgs carried as a parcelable intent extra. The
 * companion's launcher stores the args under IMAGE_PREVIEW_ARGS and starts the activity; onCreate
 * reads them back and sets the slider as Compose content. The slider's image-click callback
 * finishes the activity.
 */
package com.fendavel.design.system.component

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.fendavel.BundleUtils
import androidx.activity.ComponentActivity
import com.fendavel.FullScreenImageSlider
import com.fendavel.ImagePreviewArgs
import androidx.activity.compose.setContent
import kotlinx.collections.immutable.toPersistentList

class ImagePreviewActivity: ComponentActivity() {

    companion object {
        const val IMAGE_PREVIEW_ARGS : String = "image_preview_args"
        fun intentToImagePreview(
            context: Context,
            imagePreviewArgs: ImagePreviewArgs
        ) = context.run {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            intent.putExtra(IMAGE_PREVIEW_ARGS, imagePreviewArgs)
            startActivity(intent)
        }

        @Composable
        private fun ImagePreviewActivity.renderPreview(imagePreviewArgs: ImagePreviewArgs) {
            FullScreenImageSlider(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding(),
                images = imagePreviewArgs.imageUrls.toPersistentList(),
                onImageClick = remember(this) { { closeActivity(this) } },
                initialPage = imagePreviewArgs.initialPage
            )
        }

        private fun closeActivity(imagePreviewActivity: ImagePreviewActivity) =
            imagePreviewActivity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imagePreviewArgs = intent.extras?.run {
            // From API 33 the typed lookup in BundleUtils is used; older versions use the untyped
            // getParcelable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                BundleUtils.getParcelableArgs<ImagePreviewArgs>(this, IMAGE_PREVIEW_ARGS)
            } else {
                getParcelable(IMAGE_PREVIEW_ARGS)
            }
        } ?: ImagePreviewArgs()

        setContent { renderPreview(imagePreviewArgs) }
    }
}
