/*
 * The constructor finds the developer-options views by id once and keeps them in public fields
 * beside the root.
 */
package com.fendavel.developeroptions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.fendavel.crew.R;

/** Binding of layout layout_developer_option. */
public final class LayoutDeveloperOptionBinding implements ViewBinding {
    private final LinearLayout root;
    public final Button btnMqttDebug;
    public final EditText etBaseUrl;
    public final Button btnBaseUrl;
    public final EditText etDeeplink;
    public final Button btnDeeplink;

    private LayoutDeveloperOptionBinding(LinearLayout root) {
        this.root = root;
        // findViewById gives null for an id that is not under the root, so any of these fields can
        // be null.
        btnMqttDebug = root.findViewById(R.id.btnMqttDebug);
        etBaseUrl = root.findViewById(R.id.etBaseUrl);
        btnBaseUrl = root.findViewById(R.id.btnBaseUrl);
        etDeeplink = root.findViewById(R.id.etDeeplink);
        btnDeeplink = root.findViewById(R.id.btnDeeplink);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static LayoutDeveloperOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns the parent rather than the new layout, so the
        // parent is what bind casts and searches.
        return bind(inflater.inflate(R.layout.layout_developer_option, parent, attachToParent));
    }

    public static LayoutDeveloperOptionBinding bind(View view) {
        // This throws ClassCastException unless the view is a LinearLayout.
        return new LayoutDeveloperOptionBinding((LinearLayout) view);
    }
}
