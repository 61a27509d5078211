/*
 * Builds the home screen's drawer rows, empty and offline pages, and top bar in code. Both
 * adapters create their rows with one shared factory of plain TextViews. The menu adapter renders
 * a menu model's texts and icons and runs its click action. The role adapter shows each role's
 * name, bolds the selected one and reports taps to a listener. The two full-page views forward
 * taps to a listener that can be set at any time. The toolbar builds its children once, and one of
 * its two setup methods then rewrites their texts, visibility and click actions.
 */
package com.fendavel

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

/** A text row of the drawer's lists. */
class RowViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

/**
 * Padding here is in pixels, not dp, so the spacing changes with screen density.
 */
private fun row(parent: ViewGroup): RowViewHolder = RowViewHolder(
    TextView(parent.context).apply {
        /**
         * Rows use RecyclerView's layout params, spanning the full width and wrapping their
         * height.
         */
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(32, 24, 32, 24)
        compoundDrawablePadding = 24
        gravity = Gravity.CENTER_VERTICAL
    },
)

class SideMenuAdapter(private val items: List<MenuItemModel>) : RecyclerView.Adapter<RowViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder = row(parent)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = items[position]
        val context = holder.text.context
        // Null and empty parts are dropped: menu "PIN", subtitle "" and badge "New" give
        // "PIN\nNew".
        holder.text.text = listOfNotNull(
            item.menu,
            item.subtitle?.takeIf { it.isNotEmpty() },
            item.badgeText?.takeIf { it.isNotEmpty() },
        ).joinToString("\n")
        // The start and end icons come from resource ids, and an id of 0 leaves that side without
        // an icon.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(
            item.drawable, 0, item.trailingIconRes ?: 0, 0,
        )
        item.iconTintRes?.let {
            // The tint applies to every compound drawable of the row.
            TextViewCompat.setCompoundDrawableTintList(holder.text, ContextCompat.getColorStateList(context, it))
        }
        // The listener is set again on every bind, so a recycled row runs the action of the item
        // now shown.
        holder.text.setOnClickListener { item.onClick() }
    }
}

interface RoleMenuListener {
    fun onRoleSelected(roleModel: CrewRoleModel)
}

class RoleMenuAdapter(
    private val roles: List<CrewRoleModel>,
    private val listener: RoleMenuListener,
) : RecyclerView.Adapter<RowViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder = row(parent)

    override fun getItemCount(): Int = roles.size

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val role = roles[position]
        holder.text.text = role.staffRole.roleName
        // The selected flag drives any selected-state colours or drawables.
        holder.text.isSelected = role.isSelected
        // Bold is reset to normal on unselected rows, because a recycled row would otherwise keep
        // an earlier row's bold.
        holder.text.setTypeface(null, if (role.isSelected) Typeface.BOLD else Typeface.NORMAL)
        holder.text.setOnClickListener { listener.onRoleSelected(role) }
    }
}

/** The page shown to a member without a role; a tap opens attendance. */
class CrewRoleEmptyStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    interface EmptyStateViewClickListener {
        fun onCrewEmptyRolePageClicked()
    }

    var listener: EmptyStateViewClickListener? = null

    init {
        // The listener is read at tap time; while it is null, a tap does nothing.
        setOnClickListener { listener?.onCrewEmptyRolePageClicked() }
    }
}

/** The page shown without a connection; its button tries again. */
class NoInternet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface NoInternetListener {
        fun onNoInternetButtonClicked()
    }

    var listener: NoInternetListener? = null

    init {
        addView(Button(context).apply {
            // The retry button is this page's only child, and its text comes from a string
            // resource.
            text = context.getString(com.fendavel.crew.R.string.title_no_internet)
            setOnClickListener { listener?.onNoInternetButtonClicked() }
        })
    }
}

/** The home screen's bar: drawer button, hub location, active role and the incentive button. */
class CrewToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /**
     * In the order-detail setup this button becomes the back button.
     */
    private val menuButton = Button(context).apply { text = "Menu" }
    private val label = TextView(context)
    private val location = TextView(context).apply { setTypeface(null, Typeface.BOLD) }
    private val role = TextView(context)
    private val incentiveButton = Button(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(menuButton)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(label)
            addView(location)
            addView(role)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(incentiveButton)
    }

    fun setToolbarDriverHome(
        currentLocation: String,
        locationLabel: String,
        onMenuClick: () -> Unit,
        onIncentiveClick: () -> Unit,
        incentiveTitle: String,
        roleName: String,
        isShowIncentive: Boolean,
    ) {
        label.text = locationLabel
        location.text = currentLocation
        role.text = roleName
        menuButton.setOnClickListener { onMenuClick() }
        incentiveButton.text = incentiveTitle
        // GONE removes the button from the layout, so the middle column widens into its space.
        incentiveButton.visibility = if (isShowIncentive) VISIBLE else GONE
        incentiveButton.setOnClickListener { onIncentiveClick() }
    }

    /** An order's bar: back, the title and a button that opens the place in Maps. */
    fun setToolbarDriverOrderDetailWithMapButton(title: String, onClickBackButton: () -> Unit, onClickMapsButton: () -> Unit) {
        menuButton.text = "Kembali"
        menuButton.setOnClickListener { onClickBackButton() }
        // Only the title stays, shown in the bold location line.
        label.visibility = GONE
        location.text = title
        role.visibility = GONE
        incentiveButton.text = "Maps"
        incentiveButton.visibility = VISIBLE
        incentiveButton.setOnClickListener { onClickMapsButton() }
    }
}
