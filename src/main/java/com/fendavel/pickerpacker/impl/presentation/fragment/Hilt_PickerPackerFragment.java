/*
 * Base for PickerPackerFragment, built directly on Fragment, that hooks dependency injection into
 * attach. Attaching builds a wrapped context once and injects the fragment once through a lazily
 * created component manager. getContext, the layout inflater and the default view model factory
 * then hand out versions tied to that component.
 */
package com.fendavel.pickerpacker.impl.presentation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import com.fendavel.PickerPackerComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_PickerPackerFragment extends Fragment implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * This flag is false until initializeComponentContext runs, which decides how getContext behaves
   * once the base context becomes null.
   */
  private boolean disableGetContextFix;

  private final Object componentManagerLock = new Object();

  private volatile FragmentComponentManager componentManager;

  private boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  /**
   * Creates the FragmentComponentManager to be returned by {@link #componentManager}.
   */
  public FragmentComponentManager createComponentManager() {
    // The manager takes this fragment and is created only on the first componentManager call,
    // which happens when inject asks for generatedComponent.
    return new FragmentComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // If the base context is null and the flag is still false, this returns null. Otherwise the
    // cached wrapper is returned, even after detach.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Passes the superclass factory to DefaultViewModelFactories, which returns the factory this
    // fragment's view models are created with.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // Setting the flag first means a repeated onAttach, from either overload, never injects
      // twice.
      injected = true;
      ((PickerPackerComponent) generatedComponent()).injectPickerPackerFragment((PickerPackerFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // When the host is an activity, this super call runs onAttach(Activity) below first. That
    // override does the wrapping and injection, so the next two lines are then no-ops.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater layoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
  }

  @Override
  public final FragmentComponentManager componentManager() {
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
    ContextWrapper contextWrapper = componentContext;
    // Passes on the first attach, when no wrapper exists yet. It fails if a later attach names a
    // different activity than the cached wrapper holds.
    Preconditions.checkState(
        contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
        "onAttach called multiple times with different Context! "
        + "Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  public Hilt_PickerPackerFragment() {
    super();
  }

  /**
   * Hands the layout id to Fragment's own constructor, which uses it to inflate the fragment's
   * view.
   */
  public Hilt_PickerPackerFragment(int contentLayoutId) {
    super(contentLayoutId);
  }
}
