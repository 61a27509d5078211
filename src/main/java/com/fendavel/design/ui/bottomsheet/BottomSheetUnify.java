/*
 * onCreateView builds the content from showHeader, showCloseIcon and clearContentPadding. onStart
 * passes overlayClickDismiss and hideable to the dialog. onDismiss calls the optional listener.
 * Callers set the child and the flags before show, as ScanTutorialBottomSheet.initView does.
 */
package com.fendavel.design.ui.bottomsheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.fendavel.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The design system's bottom sheet: a header with a close icon above the child view that
 * {@link #setChild(View)} gives. The flags are read when the sheet's view is made and shown.
 */
public class BottomSheetUnify extends BottomSheetDialogFragment {
    /**
     * The child is held by reference and moved into the sheet's layout each time the view is made.
     */
    private View child;
    private boolean showHeader = true;
    private boolean showCloseIcon = true;
    private boolean clearContentPadding = false;
    private boolean overlayClickDismiss = true;
    private boolean hideable = true;
    private Function0<Unit> onDismissListener;

    @Override
    public int getTheme() {
        // The dialog that BottomSheetDialogFragment builds is themed with this style.
        return R.style.BottomSheetDialogTheme;
    }

    public void setChild(View child) {
        this.child = child;
    }

    public boolean getShowHeader() { return showHeader; }
    public boolean isShowHeader() { return showHeader; }
    public void setShowHeader(boolean showHeader) { this.showHeader = showHeader; }

    public boolean getShowCloseIcon() { return showCloseIcon; }
    public boolean isShowCloseIcon() { return showCloseIcon; }
    public void setShowCloseIcon(boolean showCloseIcon) { this.showCloseIcon = showCloseIcon; }

    public boolean getClearContentPadding() { return clearContentPadding; }
    public boolean isClearContentPadding() { return clearContentPadding; }
    public void setClearContentPadding(boolean clearContentPadding) { this.clearContentPadding = clearContentPadding; }

    public boolean getOverlayClickDismiss() { return overlayClickDismiss; }
    public void setOverlayClickDismiss(boolean overlayClickDismiss) { this.overlayClickDismiss = overlayClickDismiss; }

    public boolean isHideable() { return hideable; }
    public void setHideable(boolean hideable) { this.hideable = hideable; }

    public void setOnDismissListener(Function0<Unit> listener) {
        this.onDismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels, truncated: at density 2.75 it is 44 px, at 1.5 it is 24.
        // clearContentPadding makes it 0 on all four sides.
        int padding = clearContentPadding ? 0 : (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        // The header is only this icon, so showHeader false hides the icon whatever showCloseIcon
        // says.
        if (showHeader && showCloseIcon) {
            ImageView close = new ImageView(requireContext());
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setContentDescription("Tutup");
            close.setOnClickListener(v -> dismiss());
            root.addView(close);
        }
        if (child != null) {
            // A view can have only one parent. When the view is made again, the child may still
            // sit in the previous root, and addView would throw without this removal.
            if (child.getParent() != null) ((ViewGroup) child.getParent()).removeView(child);
            root.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is skipped when getDialog() is null or is not a BottomSheetDialog.
        if (getDialog() instanceof BottomSheetDialog) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            dialog.setCanceledOnTouchOutside(overlayClickDismiss);
            // With hideable false, dragging down cannot hide the sheet, though a tap outside still
            // cancels it while overlayClickDismiss is true.
            dialog.getBehavior().setHideable(hideable);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs after every dismissal, whether by the close icon, an outside tap or a call to
        // dismiss.
        if (onDismissListener != null) onDismissListener.invoke();
    }
}
