/*
 * Adds Hilt dependency injection to a fragment built on BaseFragment. On attach it wraps the host
 * context, builds a FragmentComponentManager on first use, and passes itself once to the
 * DriverOrderListFragmentInjector taken from that component. The same wrapped context backs
 * getContext() and the layout inflater, so lookups and inflated views see the fragment's
 * component. The view-model factory is also routed through Hilt.
 */
package com.fendavel.driverimpl.presentation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.DriverOrderListFragmentInjector;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import com.fendavel.baseclass.fragment.BaseFragment;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_DriverOrderListFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Read from the platform flag only when the wrapper is first built. While it is false,
   * getContext() returns null whenever the superclass has no context.
   */
  private boolean disableGetContextFix = false;

  /**
   * Built at most once, in initializeComponentContext, and never cleared here, so later attaches
   * reuse the first wrapper.
   */
  private ContextWrapper componentContext;

  /**
   * volatile so a thread that sees a non-null value also sees a fully built manager under the
   * double-checked lock below.
   */
  private volatile FragmentComponentManager componentManager;
  private final Object componentManagerLock = new Object();

  /**
   * Set before the injector call, so any repeat call to inject() does nothing, even if the first
   * call threw.
   */
  private boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext =
          FragmentComponentManager.createContextWrapper(super.getContext(), /* fragment= */ this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Returns the component manager. This creates the {@link FragmentComponentManager} if it does not exist.
   */
  @Override
  public final FragmentComponentManager componentManager() {
    // The unlocked check keeps the common path lock-free. The second check inside the lock stops
    // two threads from each creating a manager.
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
   * Creates the {@link FragmentComponentManager} for this fragment.
   */
  public FragmentComponentManager createComponentManager() {
    // Not final, so a subclass may override it. componentManager() calls it at most once per
    // fragment.
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Read before initializeComponentContext, so the check sees the wrapper from an earlier
    // attach, or null on the first attach.
    ContextWrapper wrappedContext = componentContext;
    // A second attach is only allowed to the same activity.
    Preconditions.checkState(
        wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be"
            + " retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // If both overloads run for one attach, the null check in initializeComponentContext and the
    // injected flag stop the work from repeating.
    initializeComponentContext();
    inject();
  }

  @Override
  public Context getContext() {
    // The flag can only be true once a wrapper exists, so this returns either null (for example,
    // before the first attach) or the existing wrapper.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // The clone is bound to a wrapper tied to this fragment, so views inflated through it get the
    // fragment's component context.
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  /** Injects the fragment if it hasn't been injected already. */
  public void inject() {
    if (!injected) {
      // unsafeCast passes this as the subclass type that injectDriverOrderListFragment takes. A
      // component without that injector interface fails the cast.
      injected = true;
      ((DriverOrderListFragmentInjector) generatedComponent()).injectDriverOrderListFragment(UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed as the delegate, so Hilt's factory wraps it instead of
    // dropping it.
    return DefaultViewModelFactories.getFragmentFactory(
        this, super.getDefaultViewModelProviderFactory());
  }
}
