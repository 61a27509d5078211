package com.fendavel.assetmanagementimpl.presentation.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.ComponentManager;
import com.fendavel.FragmentContextFix;
import com.fendavel.FragmentFactories;
import com.fendavel.GeneratedComponentHolder;
import com.fendavel.InputAssetCodeBottomSheetDialogComponent;
import com.fendavel.Casts;
import com.fendavel.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base that wires injection for the dialog. The component manager is built lazily, and
 * dependencies are injected once per instance.
 */
public abstract class Hilt_InputAssetCodeBottomSheetDialog extends BottomSheetDialogFragment implements GeneratedComponentHolder {
  private ContextWrapper componentContext;

  private boolean disableGetContextFix;

  private volatile ComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  /**
   * Only the first call wraps the context. Later calls keep that wrapper and flag, even if the
   * host context changes.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = ComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // When detached, this returns null unless the flag read at first wrap turned the fix off. In
    // that case the cached wrapper is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  /**
   * Returns the component manager for this.
   *
   * @return the component manager.
   */
  @Override
  public final ComponentManager componentManager() {
    // The volatile field and the lock together mean createComponentManager runs at most once, and
    // other threads see a fully built manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden by clients for a custom component.
   *
   * @return the component manager.
   */
  public ComponentManager createComponentManager() {
    return new ComponentManager(this);
  }

  /**
   * Injects the dependencies of this instance; runs only once.
   */
  public void inject() {
    if (!injected) {
      // The flag is set before injecting, so a failing or re-entrant injection is never run a
      // second time.
      injected = true;
      ((InputAssetCodeBottomSheetDialogComponent) generatedComponent()).injectInputAssetCodeBottomSheetDialog(Casts.<InputAssetCodeBottomSheetDialog>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before initializeComponentContext fills it. It is null on the first attach, so the
    // check always passes then.
    ContextWrapper wrapper = componentContext;
    Preconditions.checkState(wrapper == null || ComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Make sure that the cloned inflater uses the ContextWrapper (ie. has the injected Context).
    return localInflater.cloneInContext(ComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return FragmentFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
