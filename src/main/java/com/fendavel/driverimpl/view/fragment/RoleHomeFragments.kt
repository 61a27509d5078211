package com.fendavel.driverimpl.view.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fendavel.CrewRoleEmptyStateView
import com.fendavel.driverimpl.R
import com.fendavel.driverimpl.presentation.fragment.DriverFragment
import com.fendavel.kitchen.impl.fragment.KitchenFragment
import com.fendavel.monitoringhubimpl.presentation.fragment.MonitoringHubFragment

/** A role's home content: the role's feature fragment, or its name where it has none. */
abstract class RoleHomeFragment(private val title: String) : Fragment() {
    open fun featureFragment(): Fragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.role_content }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) return
        val feature = featureFragment()
        if (feature == null) {
            (view as ViewGroup).addView(TextView(requireContext()).apply {
                text = title
                gravity = Gravity.CENTER
            })
        } else {
            childFragmentManager.beginTransaction().replace(R.id.role_content, feature).commit()
        }
    }
}

class DriverHomeFragment : RoleHomeFragment("Driver") {
    override fun featureFragment(): Fragment = DriverFragment()
}

class SpgHomeFragment : RoleHomeFragment("SPG")

class KitchenHomeFragment : RoleHomeFragment("Kitchen") {
    override fun featureFragment(): Fragment = KitchenFragment()
}

class WmsHomeFragment : RoleHomeFragment("WMS") {
    override fun featureFragment(): Fragment = MonitoringHubFragment()
}

/** A member without a known role: a tap on the page opens attendance. */
class UnknownRoleHomeFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CrewRoleEmptyStateView(requireContext()).apply {
            addView(TextView(context).apply {
                text = "Peran belum tersedia. Ketuk untuk membuka absen."
                gravity = Gravity.CENTER
            })
            listener = parentFragment as? CrewRoleEmptyStateView.EmptyStateViewClickListener
        }
}
