/*
 * The loading screen's one way onward: an action into the driver graph that carries no arguments.
 */
package com.fendavel.crew.fragment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.fendavel.crew.R

object LoadingDirections {
    fun actionLoadingToNavDriver(): NavDirections = ActionOnlyNavDirections(R.id.action_loading_to_nav_driver)
}
