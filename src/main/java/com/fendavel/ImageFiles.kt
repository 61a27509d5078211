/*
 * Prepares image files for upload and maps between files, content URIs and paths. ImageUtils
 * rewrites an image in place: it reads only the size, picks a power-of-two sample, draws the
 * watermark and compresses back into the same file and format. FileUtils turns a picked URI into a
 * readable file path, copying content into the cache when needed. It also finds a URI's size.
 */
package com.fendavel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

object ImageUtils {
    /** Scales an image down to [maxSide] pixels, draws the watermark and saves it in its own type; other files stay. */
    fun reduceFileSize(file: File, watermark: String, watermarkOptions: WatermarkOptions) =
        rewrite(file, watermark, watermarkOptions, maxSide = 1280, quality = 80)

    /** The older setting: smaller and stronger compressed. */
    fun reduceFileSizeCompat(file: File, watermark: String, watermarkOptions: WatermarkOptions) =
        rewrite(file, watermark, watermarkOptions, maxSide = 1024, quality = 70)

    private fun rewrite(file: File, watermark: String, options: WatermarkOptions, maxSide: Int, quality: Int) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // Reading the bounds alone decodes no pixels. A file BitmapFactory can't read reports
        // sizes that are not positive and is left untouched.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return
        // The file keeps its name, and so the type that its readers see from it: it is written in
        // that type, or kept as it is where Android can't write it.
        val format = when (MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())) {
            "image/jpeg" -> Bitmap.CompressFormat.JPEG
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> @Suppress("DEPRECATION") Bitmap.CompressFormat.WEBP
            else -> return
        }
        var sample = 1
        // Doubles the sample while halving once more would still keep the longest side at or above
        // maxSide. For a 4000 by 3000 photo with maxSide 1280: 4000/2 = 2000 passes, so sample
        // becomes 2; 4000/4 = 1000 fails. The photo is therefore decoded at about 2000 by 1500.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
        val decoded = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return
        // Canvas needs a mutable bitmap and a decoded one need not be mutable, so the drawing is
        // done on a mutable ARGB_8888 copy.
        val bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true)
        if (watermark.isNotEmpty()) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = options.textColor
                textSize = options.textSizePx
            }
            // The baseline sits half a text size in from the left edge and up from the bottom
            // edge. With the default 32 px, that is x 16 and y at the height minus 16.
            Canvas(bitmap).drawText(watermark, options.textSizePx / 2, bitmap.height - options.textSizePx / 2, paint)
        }
        // The pixels are already in memory, so opening the same file for writing, which truncates
        // it, loses nothing. PNG is lossless and ignores quality.
        file.outputStream().use { bitmap.compress(format, quality, it) }
    }

    /**
     * The authority is the package name plus ".provider", so a FileProvider with that authority
     * must cover the file's directory.
     */
    fun getUriForFile(file: File, context: Context): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.provider", file)

    /**
     * Falls back first to the extension of the last path segment, then to a generic binary type. A
     * segment without a dot is looked up whole.
     */
    fun getMediaType(uri: Uri, context: Context): String = context.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment.orEmpty().substringAfterLast('.'))
        ?: "application/octet-stream"
}

object FileUtils {
    /** A file path for [uri]: its own for a file, else a copy in the cache. */
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path.orEmpty()
        // An empty last segment gets the name "picked".
        val segment = uri.lastPathSegment.orEmpty().substringAfterLast('/').ifEmpty { "picked" }
        // A picked file's URI often ends in its id alone; its type gives the extension back.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        // A segment 1234 with type image/jpeg becomes 1234.jpg. A name that already has a dot, or
        // a type with no known extension, keeps the segment as it is.
        val name = if ('.' in segment || extension == null) segment else "$segment.$extension"
        // The time prefix keeps two copies with the same name from overwriting each other.
        val copy = File(context.cacheDir, "${System.currentTimeMillis()}_$name")
        context.contentResolver.openInputStream(uri).use { input ->
            copy.outputStream().use { output -> checkNotNull(input) { "Cannot read $uri" }.copyTo(output) }
        }
        return copy.path
    }

    fun getFileSize(uri: Uri, context: Context): Long =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            // An empty cursor gives null and falls through, like a null cursor, to the length of
            // the file at the URI's path, then to 0 when there is no path. File.length is 0 for a
            // missing file.
            if (it.moveToFirst()) it.getLong(0) else null
        } ?: uri.path?.let { File(it).length() } ?: 0L
}
