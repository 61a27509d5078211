package com.fendavel.monitoringhubimpl.presentation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.ComponentManager;
import com.fendavel.Preconditions;
import com.fendavel.FragmentContextFix;
import com.fendavel.MonitoringHubFragmentComponent;
import com.fendavel.baseclass.fragment.BaseFragment;
import com.fendavel.FragmentFactories;
import com.fendavel.Casts;
import com.fendavel.GeneratedComponentHolder;

/**
 * Wraps the context and injects this fragment exactly once.
 */
public abstract class Hilt_MonitoringHubFragment extends BaseFragment implements GeneratedComponentHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile pairs with the locked second null check in componentManager().
   */
  private volatile ComponentManager componentManager;

  private boolean disableGetContextFix = false;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  private void initializeComponentContext() {
    // First call wins: wrapper and flag are never rebuilt on later attaches.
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
    // While the flag is false, callers see null after detach instead of a stale wrapper.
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
      // Flag set first, so both attach callbacks together inject once.
      injected = true;
      ((MonitoringHubFragmentComponent) generatedComponent()).injectMonitoringHubFragment(Casts.<MonitoringHubFragment>unsafeCast(this));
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
    // Inflated views receive the component-aware wrapper.
    return result.cloneInContext(ComponentManager.createContextWrapper(result, this));
  }

  @Override
  public final ComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          // Only one thread creates the manager; others reuse it.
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
    // Guards against reusing this instance under a new activity.
    Preconditions.checkState(wrappedContext == null || ComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
