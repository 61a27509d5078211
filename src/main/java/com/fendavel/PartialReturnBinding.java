/*
 * Wraps a ComposeView inflated from layout_compose as a view binding; composeView and getRoot
 * return the same view, which the sheets fill with Compose content.
 */
package com.fendavel;

import android.view.LayoutInflater;
import android.view.View;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

/** Binding of the partial-return sheets' content, layout layout_compose. */
public final class PartialReturnBinding implements ViewBinding {
    private final ComposeView root;
    public final ComposeView composeView;

    private PartialReturnBinding(ComposeView root) {
        this.root = root;
        composeView = root;
    }

    @Override
    public ComposeView getRoot() {
        return root;
    }

    public static PartialReturnBinding inflate(LayoutInflater inflater) {
        // The layout's root must be a ComposeView, or this cast fails; it is inflated without a
        // parent.
        return new PartialReturnBinding((ComposeView) inflater.inflate(R.layout.layout_compose, null, false));
    }
}
