/*
 * Arguments and UI for a full-screen image viewer. ImagePreviewArgs travels in a Bundle and is
 * read back through BundleUtils. FullScreenImageSlider shows the URLs one per page, with a page
 * counter.
 */
package com.fendavel

import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.BundleCompat
import coil3.load
import kotlinx.collections.immutable.PersistentList
import kotlinx.parcelize.Parcelize

@Parcelize
data class ImagePreviewArgs(val imageUrls: List<String> = emptyList(), val initialPage: Int = 0) : Parcelable

object BundleUtils {
    /**
     * reified takes the class from the call site, as in
     * getParcelableArgs<ImagePreviewArgs>(bundle, key). It gives null when the key is missing.
     */
    inline fun <reified T : Parcelable> getParcelableArgs(bundle: Bundle, key: String): T? =
        BundleCompat.getParcelable(bundle, key, T::class.java)
}

/** The images one page each, starting at [initialPage]; a tap on an image reports it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FullScreenImageSlider(
    modifier: Modifier = Modifier,
    images: PersistentList<String>,
    onImageClick: () -> Unit,
    initialPage: Int = 0,
) {
    // The pager reads the count lambda, so the page count follows images.size.
    val pagerState = rememberPagerState(initialPage = initialPage) { images.size }
    Box(modifier = modifier) {
        // factory builds one ImageView per page, and update loads that page's URL into it through
        // Coil.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            AndroidView(
                factory = { ImageView(it) },
                update = { it.load(images[page]) },
                modifier = Modifier.fillMaxSize().clickable(onClick = onImageClick),
            )
        }
        // currentPage starts at 0, so the first of three images shows "1 / 3".
        Text("${pagerState.currentPage + 1} / ${images.size}", modifier = Modifier.align(Alignment.BottomCenter))
    }
}
