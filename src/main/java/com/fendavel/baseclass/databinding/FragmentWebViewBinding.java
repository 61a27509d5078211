/*
 * Binds the fragment_web_view layout. inflate inflates it and passes the root to bind, which casts
 * the root to LinearLayout and finds the WebViewToolbar and the WebView by id once, exposing them
 * as fields.
 */
package com.fendavel.baseclass.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.fendavel.WebViewToolbar;
import com.fendavel.baseclass.R;

/** Binding of layout fragment_web_view. */
public final class FragmentWebViewBinding implements ViewBinding {
    private final LinearLayout root;
    public final WebViewToolbar webViewToolBar;
    public final WebView wvContent;

    private FragmentWebViewBinding(LinearLayout root) {
        this.root = root;
        webViewToolBar = root.findViewById(R.id.webViewToolBar);
        wvContent = root.findViewById(R.id.wvContent);
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.fragment_web_view, parent, attachToParent));
    }

    public static FragmentWebViewBinding bind(View view) {
        // FragmentViewBinding also reaches this static bind(View) reflectively. A root of any
        // other type throws ClassCastException.
        return new FragmentWebViewBinding((LinearLayout) view);
    }
}
