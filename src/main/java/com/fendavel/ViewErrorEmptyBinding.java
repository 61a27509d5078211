/*
 * Binds the view_error_empty layout. inflate inflates the layout and hands the root to bind, which
 * casts it to LinearLayout and looks up the image and the two text views by id once. Callers then
 * reach those views as fields.
 */
package com.fendavel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fendavel.crew.R;

/** Binding of layout view_error_empty. */
public final class ViewErrorEmptyBinding implements ViewBinding {
    private final LinearLayout root;
    public final ImageView ivImage;
    public final TextView tvStringEmpty;
    public final TextView textMessageEmpty;

    private ViewErrorEmptyBinding(LinearLayout root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so such a field would be null
        // rather than failing here.
        ivImage = root.findViewById(R.id.ivImage);
        tvStringEmpty = root.findViewById(R.id.tvStringEmpty);
        textMessageEmpty = root.findViewById(R.id.textMessageEmpty);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static ViewErrorEmptyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.view_error_empty, parent, attachToParent));
    }

    public static ViewErrorEmptyBinding bind(View view) {
        // This is the static bind(View) that FragmentViewBinding invokes reflectively. The view
        // must be the layout's LinearLayout root; any other view type throws ClassCastException.
        return new ViewErrorEmptyBinding((LinearLayout) view);
    }
}
