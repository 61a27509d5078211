/*
 * Adds Hilt dependency injection to a chat fragment built on BaseFragment by wrapping its host
 * context and injecting its fields during attach. The onAttach overloads call super, build the
 * context wrapper once, and then call inject. inject takes the component from a
 * FragmentComponentManager created on first use and injects this instance, cast to ChatFragment.
 * getContext and the layout inflater both expose the wrapped context, so later lookups and
 * inflated views go through the component.
 */
package com.fendavel.chat.impl.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.ChatFragmentComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.Preconditions;
import com.fendavel.baseclass.fragment.BaseFragment;

public abstract class Hilt_ChatFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * The first wrapper created is kept and returned by every later getContext call.
   */
  private ContextWrapper componentContext;

  /**
   * Read from FragmentGetContextFix when the wrapper is created. When true, the wrapper is still
   * returned after super.getContext turns null.
   */
  private boolean disableGetContextFix;

  /**
   * Volatile makes the lazily created manager visible to all threads once assigned.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // Repeated calls leave the existing wrapper and flag untouched.
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public Context getContext() {
    // With no super context and the fix enabled, this mirrors a detached plain fragment by
    // returning null.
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
        // The check is repeated under the lock so only one manager is ever created.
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
      // The flag is set before injection, so fields are injected at most once even if inject is
      // reached again.
      injected = true;
      ((ChatFragmentComponent) generatedComponent()).injectChatFragment(UnsafeCasts.<ChatFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // super.onAttach first, otherwise super.getContext could still be null when the wrapper is
    // built.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper wrapper = componentContext;
    // Ensures a second attach uses the same activity as the existing wrapper. For example, an
    // instance retained and attached to a new activity fails here with the message.
    Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // Clones the inflater with a wrapper freshly built around it on every call.
    LayoutInflater localInflater = super.onGetLayoutInflater(savedInstanceState);
    // Make sure that the cloned inflater uses the ContextWrapper (ie. has the injected Context).
    return localInflater.cloneInContext(FragmentComponentManager.createContextWrapper(localInflater, this));
  }

  @Override
  public final Object generatedComponent() {
    // The manager is created on the first call through componentManager.
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The default factory from the superclass is handed to Hilt's fragment factory as its
    // delegate.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
