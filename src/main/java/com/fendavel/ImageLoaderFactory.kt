/*
 * Builds Coil's singleton image loader with default settings, from the context given at
 * construction rather than the one Coil passes in.
 */
package com.fendavel

import android.content.Context
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader

/** The app's image loader, which the image initializer registers. */
class ImageLoaderFactory(private val context: Context) : SingletonImageLoader.Factory {
    override fun newImageLoader(context: PlatformContext): ImageLoader = ImageLoader.Builder(this.context).build()
}
