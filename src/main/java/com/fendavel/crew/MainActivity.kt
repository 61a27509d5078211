/*
 * onCreate inflates the main graph, sets its start destination from the session before the graph
 * is installed, and passes the login entry argument to whichever start screen is chosen. It then
 * takes FlowBridgeSessionNotifier's single listener slot and subscribes to the home screen's local
 * permission broadcast. onDestroy gives both up.
 */
package com.fendavel.crew

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fendavel.crew.fragment.CrewAppHomeFragment
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.fendavel.FlowBridgeSessionNotifier
import com.fendavel.UserSession
import javax.inject.Inject

/**
 * The launcher: signed out, it opens sign-in; signed in, the loading screen and then home. When
 * the session ends it goes back to sign-in.
 */
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var userSession: UserSession

    /** The home screen's nudges: ask for the permission it found missing. */
    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Background location is checked first, so an intent carrying both extras asks only
            // for it, and one carrying neither requests nothing.
            val permission = when {
                intent.getBooleanExtra(CrewAppHomeFragment.BACKGROUND_PERMISSION, false) ->
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                intent.getBooleanExtra(CrewAppHomeFragment.NOTIFICATION_PERMISSION, false) ->
                    Manifest.permission.POST_NOTIFICATIONS
                else -> return
            }
            ActivityCompat.requestPermissions(this@MainActivity, arrayOf(permission), PERMISSION_REQUEST_CODE)
        }
    }

    private val sessionListener = FlowBridgeSessionNotifier.Listener { openSignIn() }

    /**
     * This is looked up on each use, so it is valid only after setContentView has put the nav_host
     * fragment in place; before that the cast fails.
     */
    private val navController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val graph = navController.navInflater.inflate(R.xml.nav_main)
        // The start destination must be set on the graph before setGraph, which navigates to it at
        // once.
        graph.setStartDestination(if (userSession.isLoggedIn) R.id.loadingFragment else R.id.authFragment)
        navController.setGraph(graph, bundleOf(ARG_ENTRY to ENTRY_LOGIN))
        // The notifier holds one listener, and any later assignment replaces this one.
        FlowBridgeSessionNotifier.listener = sessionListener
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(permissionReceiver, IntentFilter(CrewAppHomeFragment.PERMISSION_NOT_GRANTED))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(permissionReceiver)
        // The slot is cleared only while it still holds this instance's listener, so a listener
        // that another instance has set since stays.
        if (FlowBridgeSessionNotifier.listener === sessionListener) FlowBridgeSessionNotifier.listener = null
    }

    private fun openSignIn() {
        // Popping up to the graph itself, inclusive, empties the whole back stack, so no signed-in
        // screen remains behind sign-in.
        navController.navigate(
            R.id.authFragment,
            bundleOf(ARG_ENTRY to ENTRY_LOGIN),
            navOptions { popUpTo(R.id.nav_main) { inclusive = true } },
        )
    }

    private companion object {
        const val ARG_ENTRY = "entry"
        const val ENTRY_LOGIN = "login"
        const val PERMISSION_REQUEST_CODE = 2
    }
}
