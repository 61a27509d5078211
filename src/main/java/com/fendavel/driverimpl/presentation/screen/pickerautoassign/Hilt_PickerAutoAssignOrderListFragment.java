package com.fendavel.driverimpl.presentation.screen.pickerautoassign;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.PickerAutoAssignOrderListFragmentInjector;
import com.fendavel.Rk1;
import com.fendavel.Uk3;
import com.fendavel.al1;
import com.fendavel.baseclass.fragment.BaseFragment;
import com.fendavel.vI0;
import com.fendavel.xK4;
import com.fendavel.zo1;

/**
 * Injects this fragment on attach and swaps in a wrapped context and layout inflater.
 */
public abstract class Hilt_PickerAutoAssignOrderListFragment extends BaseFragment implements zo1 {
  private boolean disableGetContextFix = false;

  private ContextWrapper componentContext;

  /**
   * Volatile so the unlocked first check in componentManager sees a fully built object.
   */
  private volatile Rk1 componentManager;
  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext =
          Rk1.createContextWrapper(super.getContext(), /* fragment= */ this);
      // Only ever true once componentContext is set, so the detached path in getContext never
      // wraps null.
      disableGetContextFix = al1.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Returns the component manager. This creates the {@link Rk1} if it does not exist.
   */
  @Override
  public final Rk1 componentManager() {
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
   * Creates the {@link Rk1} for this fragment.
   */
  public Rk1 createComponentManager() {
    return new Rk1(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before initializeComponentContext sets it; null means no context has been wrapped yet.
    ContextWrapper wrappedContext = componentContext;
    // A second attach is only allowed to the same activity.
    Uk3.checkState(
        wrappedContext == null || Rk1.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    // If both overloads run in one attach, the injected flag makes the second inject a no-op.
    inject();
  }

  @Override
  public Context getContext() {
    // While detached this returns null, unless the fix is disabled; then the first wrapper keeps
    // being returned.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    return localInflater.cloneInContext(Rk1.createContextWrapper(localInflater, this));
  }

  /** Injects the fragment if it hasn't been injected already. */
  public void inject() {
    if (!injected) {
      // Set before injecting, so a reentrant call does nothing; a failed injection is never
      // retried.
      injected = true;
      ((PickerAutoAssignOrderListFragmentInjector) generatedComponent()).injectPickerAutoAssignOrderListFragment(xK4.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return vI0.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
}
