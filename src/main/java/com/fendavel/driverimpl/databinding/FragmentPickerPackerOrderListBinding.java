/*
 * Wraps the picker-packer list layout's FrameLayout root and the ComposeView found by id once when
 * bound.
 */
package com.fendavel.driverimpl.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.fendavel.driverimpl.R;

/** Binding of layout fragment_picker_packer_order_list. */
public final class FragmentPickerPackerOrderListBinding implements ViewBinding {
    private final FrameLayout root;
    public final ComposeView composeContent;

    private FragmentPickerPackerOrderListBinding(FrameLayout root) {
        this.root = root;
        composeContent = root.findViewById(R.id.compose_content);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static FragmentPickerPackerOrderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, inflate returns the parent, and bind then casts that to
        // FrameLayout.
        return bind(inflater.inflate(R.layout.fragment_picker_packer_order_list, parent, attachToParent));
    }

    public static FragmentPickerPackerOrderListBinding bind(View view) {
        // This throws ClassCastException for a view that is not a FrameLayout, and composeContent
        // is null when the compose_content id is missing.
        return new FragmentPickerPackerOrderListBinding((FrameLayout) view);
    }
}
