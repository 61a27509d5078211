/*
 * Adds Hilt dependency injection to a fragment built on BaseFragment by wrapping its host context
 * and injecting its fields when it attaches. Either onAttach overload runs super, creates the
 * context wrapper if it is absent, and then calls inject. inject resolves the component through a
 * lazily made FragmentComponentManager and injects this instance, cast to AuthFragment. getContext
 * and onGetLayoutInflater return wrapped contexts, so anything looked up or inflated later uses
 * the component context.
 */
package com.fendavel.authimpl.presentation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.AuthFragmentComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import com.fendavel.baseclass.fragment.BaseFragment;

public abstract class Hilt_AuthFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Wrapper built from super.getContext the first time it is needed and then reused.
   */
  private ContextWrapper componentContext;

  /**
   * Set from FragmentGetContextFix alongside the wrapper. It controls whether getContext may
   * return the wrapper while detached.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile so other threads see the finished manager written under the lock.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // Only the first call creates the wrapper and reads the flag.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // While detached with the default flag this returns null, which tells callers no host is
    // attached.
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
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The recheck under the lock prevents a second manager when two threads race past the
        // outer null test.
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
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * Injects the dependencies of this instance; runs only once.
   */
  public void inject() {
    if (!injected) {
      // Marking first means a repeated onAttach, or an inject reached during injection, skips the
      // component call.
      injected = true;
      ((AuthFragmentComponent) generatedComponent()).injectAuthFragment(UnsafeCasts.<AuthFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // The superclass attaches first so the wrapper gets a real base context.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Rejects an attach to a different activity than the one the existing wrapper holds. The first
    // attach passes because the wrapper is still null.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // A new wrapper is built around this inflater on every call, separate from componentContext.
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Make sure that the cloned inflater uses the ContextWrapper (ie. has the injected Context).
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // The component comes from componentManager, which creates the manager the first time.
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass default factory is passed to Hilt's fragment factory as its delegate.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
