/*
 * Binds the driver hub detail layout's root and its three child views: the toolbar, the list of
 * rows and the swipe button. bind takes an already inflated root and looks the children up by id
 * once.
 */
package com.fendavel;

import android.view.View;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fendavel.design.ui.button.SwipeButton;

/** Binding of layout fragment_driver_detail_hub. */
public final class DriverDetailHubBinding implements ViewBinding {
    private final LinearLayout root;
    public final CrewToolbar toolbarDetailHub;
    public final RecyclerView rvDetailHub;
    public final SwipeButton btnSwipe;

    private DriverDetailHubBinding(LinearLayout root) {
        this.root = root;
        // findViewById returns null when an id is absent from the layout, so a field may be null
        // if the layout lacks that view.
        toolbarDetailHub = root.findViewById(R.id.toolbar_detail_hub);
        rvDetailHub = root.findViewById(R.id.rv_detail_hub);
        btnSwipe = root.findViewById(R.id.btn_swipe);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static DriverDetailHubBinding bind(View view) {
        // The view must be the layout's LinearLayout root; any other type makes the cast throw
        // ClassCastException.
        return new DriverDetailHubBinding((LinearLayout) view);
    }
}
