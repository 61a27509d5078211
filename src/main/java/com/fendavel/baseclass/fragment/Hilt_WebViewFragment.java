/*
 * Gives web screen fragments a Hilt FragmentComponentManager, created on first access, and a
 * default view-model factory that routes through Hilt's fragment factory. generatedComponent
 * delegates to that manager, and inject is a hook for subclasses.
 */
package com.fendavel.baseclass.fragment;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Gives the web screens their component. Each concrete screen's base wraps the context and
 * injects; that injection also fills this class's subclass fields.
 */
public abstract class Hilt_WebViewFragment extends GeneralFragment implements GeneratedComponentManagerHolder {
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  @Override
  public final FragmentComponentManager componentManager() {
    // The volatile field and the lock let concurrent first calls create only one manager, and
    // later calls skip the lock.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /** Overridden by the concrete screen's base, which knows the screen's injector. */
  public void inject() {
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory, so Hilt creates the view models it knows about while other
    // view models still use the default factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
