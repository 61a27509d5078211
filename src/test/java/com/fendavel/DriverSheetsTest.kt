/*
 * Shows driver bottom sheets directly on a launched driver activity and drives their buttons. One
 * test covers the emergency, go-to-hub and audio-call instruction sheets; the other covers the
 * editable and read-only partial-return sheets. Each sheet gets initView with the activity before
 * showBottomSheetReturningTrueState, and click listeners are attached before showing, so the
 * test's lambdas record actions or dismiss. The partial-return test checks the editable sheet's
 * refusal, the count the backend stores, and how the detail sheet renders a saved return.
 */
package com.fendavel

import com.fendavel.driverimpl.screen.driver.bottomsheet.AudioCallInstructionBottomSheet
import com.fendavel.driverimpl.view.customview.bottomsheet.DaruratBottomSheet
import com.fendavel.driverimpl.view.customview.confirmation.GoToHubBottomSheet
import com.fendavel.driverimpl.view.customview.orderdetail.PartialReturnDetailBottomSheet
import com.fendavel.driverimpl.view.customview.orderdetail.PartialReturnEditableBottomSheet
import com.fendavel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The driver's sheets that no screen opens yet, shown as their callers would show them. */
@RunWith(RobolectricTestRunner::class)
class DriverSheetsTest {
    /**
     * A new harness per test; tearDown stops it after each one.
     */
    private val app = AppHarness()

    @After
    fun tearDown() = app.stop()

    @Test
    fun emergencyGoToHubAndAudioCallSheetsActAndClose() {
        val activity = app.launch(app.driver)
        // Collects the actions that the emergency sheet's buttons invoke, in click order.
        val actions = mutableListOf<String>()
        DaruratBottomSheet().apply {
            initView(activity)
            setButtonClickListener(phoneCallAction = { actions += "phone" }, waAction = { actions += "wa" })
        }.showBottomSheetReturningTrueState(activity.supportFragmentManager)
        app.clickView(activity, "Telepon darurat")
        app.clickView(activity, "WhatsApp darurat")
        // Each button ran its own action exactly once, phone before the other.
        assertEquals(listOf("phone", "wa"), actions)

        GoToHubBottomSheet().apply { initView(activity) }.showBottomSheetReturningTrueState(activity.supportFragmentManager)
        app.clickView(activity, "OK")
        app.waitUntil("the hub notice to close") { !app.showsView(activity, "Pergi ke hub") }

        // The audio-call sheet is built over a component that reads the app's preferences. Its
        // listener dismisses it, so closing it with Tutup is the listener's work.
        val component = AudioCallInstructonComponent(AppPreference(RuntimeEnvironment.getApplication()))
        val sheet = AudioCallInstructionBottomSheet(component)
        sheet.initView(activity)
        sheet.setButtonClickListener { sheet.dismiss() }
        sheet.showBottomSheetReturningTrueState(activity.supportFragmentManager)
        app.waitUntil("the call instruction") { app.shows(activity, "Panggilan suara belum aktif.") }
        app.click(activity, "Tutup")
        app.waitUntil("the instruction to close") { !app.shows(activity, "Panggilan suara belum aktif.") }
    }

    /**
     * Checks that the editable sheet refuses a bad count, saves a valid one to the backend and
     * calls its reload callback once. The detail sheet then renders a saved return.
     */
    @Test
    fun aPartialReturnIsCheckedSavedAndShown() {
        val activity = app.launch(app.driver)
        app.backend.addOrder(StubBackend.Order("501", "m1", "driver", "ORD-501", "Rani", "Jl. Anggrek 4", "delivered"))
        // Counts calls of the sheet's callback; a successful save must raise it to exactly 1.
        var reloads = 0
        val products = ProductReturn(listOf(ReturnedProduct("p1", "Susu", 2)))
        PartialReturnEditableBottomSheet { reloads++ }.apply { initView(activity, 501, products) }
            .showBottomSheetReturningTrueState(activity.supportFragmentManager)
        app.waitUntil("the return") { app.shows(activity, "Susu: 0/2") }
        // Kurangi takes the count from 0 to -1, which Simpan refuses. The two Tambah clicks then
        // give -1 + 2 = 1, the value the backend stores for p1.
        app.click(activity, "Kurangi Susu")
        app.click(activity, "Simpan")
        app.waitUntil("the refusal") { app.shows(activity, "Jumlah retur tidak sesuai") }
        app.click(activity, "Tambah Susu")
        app.click(activity, "Tambah Susu")
        app.click(activity, "Simpan")
        app.waitUntil("the saved return") { reloads == 1 && !app.shows(activity, "Retur sebagian") }
        assertEquals(mapOf("p1" to 1), app.backend.returns["501"])

        // Built with a fourth ReturnedProduct value of 1, which the detail shows as 1 of 2
        // returned.
        val saved = OrderDataModel(501, "ORD-501", ProductReturn(listOf(ReturnedProduct("p1", "Susu", 2, 1))))
        PartialReturnDetailBottomSheet().apply { initView(activity, saved) }.showBottomSheetReturningTrueState(activity.supportFragmentManager)
        app.waitUntil("the return's detail") { app.shows(activity, "Susu: 1/2 dikembalikan") }
    }
}
