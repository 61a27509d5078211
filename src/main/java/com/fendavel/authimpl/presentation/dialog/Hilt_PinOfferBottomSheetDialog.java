/*
 * Adds Hilt dependency injection to a PIN offer bottom sheet dialog fragment by wrapping its host
 * context and injecting its fields on attach. Both onAttach overloads let super attach, create the
 * context wrapper once, and then call inject. inject gets the component from a
 * FragmentComponentManager created on demand and injects this instance, cast to
 * PinOfferBottomSheetDialog. getContext and the layout inflater expose the wrapped context, so
 * dependencies and inflated views resolve through the component.
 */
package com.fendavel.authimpl.presentation.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import com.fendavel.PinOfferBottomSheetDialogComponent;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class Hilt_PinOfferBottomSheetDialog extends BottomSheetDialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Host context wrapper shared by getContext and both onAttach methods. It is set once and kept
   * for the life of the instance.
   */
  private ContextWrapper componentContext;

  /**
   * Taken from FragmentGetContextFix on first wrapper creation. When true, getContext returns the
   * stored wrapper even while detached.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile is needed for the double-checked locking in componentManager to publish the manager
   * across threads.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // This null check makes later calls no-ops, so the flag is read only the first time.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With a null super context and the default flag, the caller gets null instead of a stale
    // wrapper.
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
        // The inner check makes only one thread create the manager when several arrive at once.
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
      // The flag is set before injecting, so re-entry or a second attach does not inject twice.
      injected = true;
      ((PinOfferBottomSheetDialogComponent) generatedComponent()).injectPinOfferBottomSheetDialog(UnsafeCasts.<PinOfferBottomSheetDialog>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach must come first so the wrapper wraps a non-null base context.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // A wrapper already tied to a different activity makes this check fail with the message. On
    // the first attach the wrapper is null and the check passes.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Each call wraps the inflater in a fresh context wrapper and clones the inflater with it.
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Make sure that the cloned inflater uses the ContextWrapper (ie. has the injected Context).
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Creates the manager on its first call through componentManager.
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass default factory with Hilt's fragment factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
