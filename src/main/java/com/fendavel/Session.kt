/*
 * Holds the app-wide session helpers. There is a listener slot for session changes and a
 * force-logout flag with a logout that clears web cookies. Errors are logged to Logcat and
 * Crashlytics, and the member's crash keys can be blanked. Roles are checked and routed by role
 * name. The routing lowercases the role name before comparing it with the lowercase constants that
 * the checks also use.
 */
package com.fendavel

import android.webkit.CookieManager
import android.util.Log
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

/** Tells the host that the session ended, so that it goes back to sign-in. */
object FlowBridgeSessionNotifier {
    fun interface Listener {
        fun onSessionChanged()
    }

    /**
     * JvmStatic gives Java callers a static getter and setter; while it is null, nobody is told.
     */
    @JvmStatic
    var listener: Listener? = null
}

object SessionManager {
    /** Set when the backend ended the session; the home screen then logs out. */
    @Volatile
    var isForceLogoutTriggered = false

    /** Forgets what the web pages kept of the session; a forced logout is then done. */
    fun logout() {
        // Resetting the flag here stops a later check from logging out a second time.
        isForceLogoutTriggered = false
        // CookieManager removes cookies asynchronously, and with a null callback nothing reports
        // when it has finished.
        CookieManager.getInstance().removeAllCookies(null)
    }
}

object ErrorLogger {
    fun error(message: String, throwable: Throwable?) {
        Log.e("ErrorLogger", message, throwable)
        // Only calls with a throwable reach Crashlytics; the message itself goes only to Logcat.
        throwable?.let { Firebase.crashlytics.recordException(it) }
    }

    fun error(message: String, customData: Map<String, String>) {
        // The map is appended through its toString, giving for example "save failed {code=500}".
        Log.e("ErrorLogger", "$message $customData")
    }
}

object CrashKeysManager {
    private val keys = listOf("user_id", "phone_number", "role")

    fun clearKeys() {
        // Overwrites each key, so later crash reports no longer carry the previous member's
        // values.
        keys.forEach { Firebase.crashlytics.setCustomKey(it, "") }
    }
}

/**
 * Delegates to RoleChecker, so both forms compare names the same way.
 */
fun ActiveRole.isAstroDriver(): Boolean = RoleChecker.isAstroDriver(this)

object RoleChecker {
    // The comparison ignores case but needs the exact spacing: "Super Instant Picker" matches,
    // "super-instant-picker" does not.
    fun isSuperInstantPicker(role: ActiveRole): Boolean = role.roleName.equals(SUPER_INSTANT_PICKER, ignoreCase = true)

    fun isAstroDriver(role: ActiveRole): Boolean = role.roleName.equals(DRIVER, ignoreCase = true)

    const val DRIVER = "driver"
    const val SUPER_INSTANT_PICKER = "super instant picker"
}

/** Picks the home content of the active role. */
object RoleNavigator {
    fun fragmentByRole(
        role: ActiveRole,
        onDriver: () -> Unit,
        onNoRole: () -> Unit,
        onSpg: () -> Unit,
        onKitchen: () -> Unit,
        onWms: () -> Unit,
        onPicker: () -> Unit,
        onUnknown: () -> Unit,
    ) {
        // Lowercasing lets mixed-case names reach the lowercase branches. Both picker names lead
        // to onPicker. A name with surrounding spaces falls to onUnknown.
        when (role.roleName.lowercase()) {
            "" -> onNoRole()
            RoleChecker.DRIVER -> onDriver()
            "spg" -> onSpg()
            "kitchen" -> onKitchen()
            "wms" -> onWms()
            "picker", RoleChecker.SUPER_INSTANT_PICKER -> onPicker()
            else -> onUnknown()
        }
    }
}
