/*
 * Holds direct references to the views of the fragment_crewapp_home layout so callers can reach
 * them without looking them up again. inflate inflates the layout and passes the result to bind,
 * while bind wraps a root that is already inflated. Both paths end in the private constructor,
 * which looks up every child view once and keeps it in a final field.
 */
package com.fendavel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fendavel.crew.R;

/** Binding of layout fragment_crewapp_home. */
public final class FragmentCrewappHomeBinding implements ViewBinding {
    /**
     * The same object as drawerLayout, kept apart so getRoot can return it under the ViewBinding
     * contract.
     */
    private final DrawerLayout root;
    public final DrawerLayout drawerLayout;
    public final LinearLayout rootView;
    public final CrewToolbar crewToolbar;
    public final FrameLayout flContent;
    public final ComposeView composeView;
    public final RecyclerView rvRole;
    public final RecyclerView rvMenu;
    public final TextView tvName;
    public final TextView tvPhone;
    public final TextView tvEmploymentType;
    public final TextView tvVersion;
    public final TextView tvDeviceId;
    public final TextView tvPrivacyPolicy;

    /**
     * Each lookup searches the whole tree under the root, so a view inside the drawer or the
     * content is found alike. An id absent from the layout leaves its field null.
     */
    private FragmentCrewappHomeBinding(DrawerLayout root) {
        this.root = root;
        drawerLayout = root;
        rootView = root.findViewById(R.id.rootView);
        crewToolbar = root.findViewById(R.id.crewToolbar);
        flContent = root.findViewById(R.id.flContent);
        composeView = root.findViewById(R.id.composeView);
        rvRole = root.findViewById(R.id.rvRole);
        rvMenu = root.findViewById(R.id.rvMenu);
        tvName = root.findViewById(R.id.tvName);
        tvPhone = root.findViewById(R.id.tvPhone);
        tvEmploymentType = root.findViewById(R.id.tvEmploymentType);
        tvVersion = root.findViewById(R.id.tvVersion);
        tvDeviceId = root.findViewById(R.id.tvDeviceId);
        tvPrivacyPolicy = root.findViewById(R.id.tvPrivacyPolicy);
    }

    @Override
    public DrawerLayout getRoot() {
        return root;
    }

    public static FragmentCrewappHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.fragment_crewapp_home, parent, attachToParent);
        return bind(view);
    }

    public static FragmentCrewappHomeBinding bind(View view) {
        // The root must be a DrawerLayout; any other view throws ClassCastException at this cast.
        return new FragmentCrewappHomeBinding((DrawerLayout) view);
    }
}
