package com.fendavel.driverimpl.presentation.screen.pickerbatchpicking;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.ComponentManager;
import com.fendavel.PickerBatchPickingFragmentComponent;
import com.fendavel.Preconditions;
import com.fendavel.FragmentContextFix;
import com.fendavel.baseclass.fragment.BaseFragment;
import com.fendavel.FragmentFactories;
import com.fendavel.Casts;
import com.fendavel.GeneratedComponentHolder;

/**
 * Wraps this fragment's context and injects it once, on the first attach.
 */
public abstract class Hilt_PickerBatchPickingOrderListFragment extends BaseFragment implements GeneratedComponentHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile so the double-checked creation in componentManager() publishes a fully built manager
   * across threads.
   */
  private volatile ComponentManager componentManager;

  private boolean disableGetContextFix = false;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // Runs once; later attaches keep the first wrapper and the flag read with it.
    if (componentContext == null) {
      componentContext = ComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  public ComponentManager createComponentManager() {
    return new ComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // When detached this returns null, unless the fix is disabled; then the wrapper from the
    // earlier attach is returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return FragmentFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // Set before injecting, so the other onAttach overload calling inject again does nothing.
      injected = true;
      ((PickerBatchPickingFragmentComponent) generatedComponent()).injectPickerBatchPickingOrderListFragment(Casts.<PickerBatchPickingOrderListFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater result = super.onGetLayoutInflater(savedInstanceState);
    // Inflated views get the wrapped context, not the bare one.
    return result.cloneInContext(ComponentManager.createContextWrapper(result, this));
  }

  @Override
  public final ComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrappedContext = componentContext;
    // Passes on first attach; a later attach must bring the activity the wrapper was built on.
    Preconditions.checkState(wrappedContext == null || ComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
