/*
 * Robolectric tests of image picking. PickerActivity is started with a config, the capture or
 * gallery request it starts for a result is answered by hand through shadowOf, and the single
 * MediaItem returned under "image-picker-result" is inspected. Further tests drive the capture
 * screen alone and the image preview's slider and close. Each test stops its harness afterwards.
 */
package com.fendavel

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.IntentCompat
import com.fendavel.design.system.component.ImagePreviewActivity
import com.fendavel.imagepicker.screen.CameraXCaptureActivity
import com.fendavel.imagepicker.screen.PickerActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagePickingTest {
    private val app = AppHarness()
    private val application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = app.stop()

    @Test
    fun theChooserTakesAPhotoThenShrinksAndWatermarksIt() {
        // Camera permission is granted before the picker starts, so clicking Kamera is expected to
        // start the capture screen directly.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(application, PickerActivity::class.java)
            .putExtra(PickerActivity.CONFIG, PickerConfig(type = ChooserOption.CHOOSER))
            .putExtra(PickerActivity.WATERMARK, "Hub Kemang")
        val activity = app.start(PickerActivity::class.java, intent)
        app.waitUntil("the chooser") { app.texts(activity).isNotEmpty() || activity.supportFragmentManager.fragments.isNotEmpty() }
        app.clickView(activity, "Kamera")

        // The click must have started the capture screen for a result. Its intent is reused below
        // so the photo comes back as the answer to that same request.
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraXCaptureActivity::class.java.name, camera.intent.component?.className)
        // A 3000 by 2000 JPEG at full quality is written to the cache, which gives the picker a
        // large file to shrink and watermark.
        val photo = File(application.cacheDir, "taken.jpg")
        photo.outputStream().use {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        app.waitUntil("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // single throws unless exactly one item came back, so one capture must yield exactly one
        // result.
        val item = IntentCompat.getParcelableArrayListExtra(shadowOf(activity).resultIntent, "image-picker-result", MediaItem::class.java)!!.single()
        assertEquals(ChooserOption.CAMERA, item.pickerType)
        assertEquals("image/jpeg", item.mimeType)
        assertTrue(item.fileName.startsWith("IMG_"))
        // Only the bounds are decoded, with no pixels. The 3000-pixel width must come out between
        // 1 and 1500, so it is at least halved.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(item.filePath, bounds)
        assertTrue("${bounds.outWidth}", bounds.outWidth in 1..1500)
    }

    /** A gallery whose URIs end in the image's id alone, as a device's media store's do; the test gives its files. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        /**
         * The provider returns no rows, so the expected name below can only come from the URI's
         * trailing id and the type image/png.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun aGalleryImageKeepsItsTypeAndExtension() {
        // The authority gallery matches the host of the picked URI, so the resolver sends getType
        // for it to this provider.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        val picked = Uri.parse("content://gallery/images/1000000041")
        val image = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The resolver serves the 40 by 30 PNG's bytes for the picked URI, since the provider
        // itself supplies no data.
        shadowOf(application.contentResolver).registerInputStream(picked, ByteArrayInputStream(image.toByteArray()))
        val intent = Intent(application, PickerActivity::class.java)
            .putExtra(PickerActivity.CONFIG, PickerConfig(type = ChooserOption.GALLERY))
        val activity = app.start(PickerActivity::class.java, intent)
        // With the GALLERY type no click is needed: the picker is expected to start its picking
        // request at once, and the test answers it with the picked URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))

        app.waitUntil("the result") { activity.isFinishing }
        val item = IntentCompat.getParcelableArrayListExtra(shadowOf(activity).resultIntent, "image-picker-result", MediaItem::class.java)!!.single()
        assertTrue(item.fileName, item.fileName.endsWith("_1000000041.png"))
        assertEquals("image/png", item.mimeType)
        // The copy written again is still a PNG, as its name says.
        assertEquals("PNG", String(File(item.filePath).readBytes().copyOfRange(1, 4)))
    }

    @Test
    fun theCameraScreenHandsBackAnImageFile() {
        val activity = app.start(CameraXCaptureActivity::class.java)
        app.waitUntil("the camera") { app.shows(activity, "Ambil foto") }
        app.click(activity, "Ambil foto")
        app.waitUntil("the photo") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The photo comes back as the result's data URI, whose path must point to a file that is
        // not empty.
        val uri = shadowOf(activity).resultIntent.data!!
        assertTrue(File(uri.path!!).length() > 0)
    }

    @Test
    fun thePreviewShowsTheImagesFromTheGivenOneAndATapCloses() {
        val host = app.start(Activity::class.java)
        // Called from a plain host activity, the helper only starts the preview, so the started
        // intent is then launched by hand.
        ImagePreviewActivity.intentToImagePreview(host, ImagePreviewArgs(listOf("a.jpg", "b.jpg", "c.jpg"), initialPage = 1))
        val started = shadowOf(host).nextStartedActivity
        val preview = app.start(ImagePreviewActivity::class.java, started)
        // initialPage 1 of three images shows as 2 / 3, so the page index is zero-based while the
        // counter is one-based.
        app.waitUntil("the slider") { app.shows(preview, "2 / 3") }
        app.click(preview, "")
        assertTrue(preview.isFinishing)
    }
}
