/*
 * Collects small helpers used across screens: visibility setters, keyboard hiding, resource
 * lookups, toasts, guarded dialog show and dismiss, confirmation and update dialogs, a simple web
 * page toolbar and a guarded navigation call. The helpers with a Context? receiver return without
 * doing anything on null, so callers can pass the context of a detached fragment directly.
 */
package com.fendavel

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

object ViewVisibility {
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        // INVISIBLE keeps the view's space in the layout, unlike gone below, which removes it.
        view.visibility = View.INVISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }
}

/**
 * goneIf(false) sets VISIBLE, so it also shows a view that was hidden with INVISIBLE elsewhere.
 */
fun View.goneIf(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/**
 * The window token comes from the view, so the view should be attached to a window for this to
 * act.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

object ColorUtils {
    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
}

/** Messages and errors, shown as toasts from the view's context. */
object ToastHelper {
    fun showErrorToast(view: View?, error: Throwable) {
        // A null view, such as one from a fragment whose view is already destroyed, shows nothing.
        val context = view?.context ?: return
        // Shows the throwable's message when it has one, otherwise the app's default error string.
        // Errors use the long duration, while showMessageToast uses the short one.
        Toast.makeText(context, error.message ?: context.getString(R.string.message_default_error), Toast.LENGTH_LONG).show()
    }

    fun showMessageToast(view: View?, message: String) {
        val context = view?.context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

fun Fragment.showErrorToast(anchorView: View?, throwable: Throwable) = ToastHelper.showErrorToast(anchorView, throwable)

val Fragment.appCompatActivity: AppCompatActivity?
    get() = activity as? AppCompatActivity

/** Shows the dialog unless the activity is gone or has saved its state. */
fun DialogFragment.showDialogSafely(activity: AppCompatActivity?, tag: String) {
    val manager = activity?.supportFragmentManager ?: return
    // FragmentManager.show after the state is saved throws IllegalStateException, and a finishing
    // activity would drop the dialog, so both cases skip showing.
    if (!manager.isStateSaved && !activity.isFinishing) show(manager, tag)
}

fun DialogFragment.dismissSafely() {
    // Dismissing while allowing state loss avoids the throw when the host has already saved its
    // state. The isAdded check skips fragments that are not attached.
    if (isAdded) dismissAllowingStateLoss()
}

object DialogHelper {
    /**
     * Only the positive button runs onConfirm; the negative button just closes the dialog.
     */
    fun showLogoutDialog(context: Context, onConfirm: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle("Logout")
            .setMessage("Kamu yakin ingin keluar?")
            .setPositiveButton("Ya") { _, _ -> onConfirm() }
            .setNegativeButton("Batal", null)
            .show()
    }
}

/** The web page's bar: a back button and the page's title. */
class WebViewToolbar @JvmOverloads constructor(context: Context, attrs: android.util.AttributeSet? = null) :
    android.widget.LinearLayout(context, attrs) {
    private val back = android.widget.Button(context).apply { text = "Kembali" }
    private val title = android.widget.TextView(context)

    init {
        gravity = android.view.Gravity.CENTER_VERTICAL
        addView(back)
        addView(title)
    }

    /**
     * Each call replaces the back listener, so only the latest onBack runs.
     */
    fun setToolbarWebView(title: String, onBack: () -> Unit) {
        this.title.text = title
        back.setOnClickListener { onBack() }
    }
}

/** The dialog of a version the backend no longer accepts: it can't be dismissed. */
fun Context?.showHardForceUpdateDialog(title: String, description: String, onUpdate: () -> Unit, onClose: () -> Unit) {
    // With setCancelable(false), back presses and outside taps don't close the dialog; only the
    // two buttons do, and each one also dismisses it.
    this ?: return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(description)
        .setCancelable(false)
        .setPositiveButton("Update") { _, _ -> onUpdate() }
        .setNegativeButton("Tutup") { _, _ -> onClose() }
        .show()
}

fun Context?.showManagedByAdminDialog(onOk: () -> Unit) {
    this ?: return
    AlertDialog.Builder(this)
        .setTitle("Update dikelola admin")
        .setMessage("Update aplikasi di perangkat ini dikelola oleh admin. Hubungi admin untuk memperbarui.")
        .setCancelable(false)
        .setPositiveButton("OK") { _, _ -> onOk() }
        .show()
}

/** Navigates by [actionId] only where the current destination has that action. */
fun androidx.navigation.NavController.navigateSafe(actionId: Int) {
    // The check avoids the IllegalArgumentException that navigate throws for an action not
    // reachable from here, for example after a double tap has already moved on. A null destination
    // also does nothing.
    if (currentDestination?.getAction(actionId) != null) navigate(actionId)
}

/** Tells that the member is outside the hub's area. */
fun Context?.showOutOfCoverageDialog(description: String, btnSecondaryAction: () -> Unit) {
    this ?: return
    // This dialog stays cancelable, so it can close without calling btnSecondaryAction.
    AlertDialog.Builder(this)
        .setMessage(description)
        .setNegativeButton("Tutup") { _, _ -> btnSecondaryAction() }
        .show()
}
