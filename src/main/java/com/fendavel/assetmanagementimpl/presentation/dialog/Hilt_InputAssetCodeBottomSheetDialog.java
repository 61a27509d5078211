/*
 * Adds Hilt dependency injection to a bottom sheet dialog fragment by wrapping its host context
 * and injecting its fields when it attaches. Each onAttach overload calls super first, builds the
 * context wrapper if it does not exist yet, and then calls inject. inject asks the lazily created
 * FragmentComponentManager for the component, casts this instance to
 * InputAssetCodeBottomSheetDialog and injects it. getContext and onGetLayoutInflater hand out
 * wrapped contexts, so later lookups and inflated views see the component context.
 */
package com.fendavel.assetmanagementimpl.presentation.dialog;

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
import com.fendavel.InputAssetCodeBottomSheetDialogComponent;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class Hilt_InputAssetCodeBottomSheetDialog extends BottomSheetDialogFragment implements GeneratedComponentManagerHolder {
  /**
   * Wrapper around the host context, built by the first attach or getContext call and reused after
   * that.
   */
  private ContextWrapper componentContext;

  /**
   * Read once from FragmentGetContextFix. When true, getContext keeps returning the stored wrapper
   * after super.getContext becomes null.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile so the double-checked null test in componentManager sees a fully built instance
   * written by another thread.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // This guard means the wrapper and flag are set only once, and a later attach keeps the first
    // wrapper.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // Before attach or after detach, super.getContext is null, so this returns null just as a
    // plain fragment would, unless the fix flag is disabled.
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
        // A second check inside the lock stops two threads that both saw null from creating two
        // managers.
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
      // The flag is set before the component call, so a nested inject call during injection does
      // nothing.
      injected = true;
      ((InputAssetCodeBottomSheetDialogComponent) generatedComponent()).injectInputAssetCodeBottomSheetDialog(UnsafeCasts.<InputAssetCodeBottomSheetDialog>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach runs first so super.getContext is non-null when the wrapper is built.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Passes on the first attach, when no wrapper exists. It fails with this message if the
    // existing wrapper belongs to a different activity, as with an instance retained across
    // activities.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The wrapper here is made around the inflater, not taken from componentContext, and a new one
    // is created on each call.
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Make sure that the cloned inflater uses the ContextWrapper (ie. has the injected Context).
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // Goes through componentManager, so the first call here also creates the manager.
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's fragment factory receives the superclass default factory as its delegate.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
