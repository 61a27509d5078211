/*
 * Plain data holders for the signed-in member's profile, roles, drawer rows, the PIN menu row and
 * a screen's loading state. Every StaffModel field has a default, so a partial or empty profile
 * still builds a model.
 */
package com.fendavel

/** The signed-in crew member, as the backend's profile gives it. */
data class StaffModel(
    val id: String = "",
    val name: String = "",
    val phoneNumber: String = "",
    val employmentType: String = "",
    val location: String = "",
    val locationId: Long = 0L,
    val currentActiveRole: ActiveRole? = null,
    val role: List<StaffRole>? = null,
    val isPickerAutoAssignActive: Boolean = false,
    val isDriverAutoAssignActive: Boolean = false,
    val staffStatus: String = "",
    val hubLatitude: Double? = null,
    val hubLongitude: Double? = null,
    val hubRadius: Double = 0.0,
    val isCheckIn: Boolean = false,
    val isCheckOut: Boolean = false,
    /** Whether the member may call customers in the app. */
    val isAudioCallEnabled: Boolean = false,
)

/**
 * Role names are compared ignoring case by RoleChecker and lowercased by RoleNavigator.
 */
data class ActiveRole(val roleName: String = "")

data class StaffRole(val roleName: String = "", val isActive: Boolean = false)

/** A role row of the drawer. */
data class CrewRoleModel(val staffRole: StaffRole, val isSelected: Boolean)

/** A row of the side menu. */
data class MenuItemModel(
    val id: Int,
    val menu: String,
    val drawable: Int,
    val subtitle: String? = null,
    val badgeText: String? = null,
    val trailingIconRes: Int? = null,
    val iconTintRes: Int? = null,
    val onClick: () -> Unit,
)

enum class PinStatus { ACTIVE, NOT_SET, BLOCKED, UNKNOWN }

/** The PIN row of the side menu. */
data class PinMenuItem(
    val isVisible: Boolean,
    val title: String,
    val subtitle: String,
    val showNewBadge: Boolean,
    val showBlockedIcon: Boolean,
    val status: PinStatus,
)

enum class UiState { LOADING, ERROR, SUCCESS }
