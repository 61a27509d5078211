package com.fendavel.networkdiagnose.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.fendavel.ComponentManager;
import com.fendavel.Preconditions;
import com.fendavel.FragmentContextFix;
import com.fendavel.baseclass.fragment.BaseFragment;
import com.fendavel.NetworkDiagnoseFragmentComponent;
import com.fendavel.FragmentFactories;
import com.fendavel.Casts;
import com.fendavel.GeneratedComponentHolder;

/**
 * Gives this fragment a wrapped context and one-time injection.
 */
public abstract class Hilt_NetworkDiagnoseFragment extends BaseFragment implements GeneratedComponentHolder {
  private ContextWrapper componentContext;

  private volatile ComponentManager componentManager;

  private boolean disableGetContextFix = false;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  /**
   * Wrapper and flag are built from the first attached context and kept after.
   */
  private void initializeComponentContext() {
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
    // Creates the manager on first use if needed.
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // Detached: null, unless the fix is disabled; then the earlier wrapper is returned even though
    // super has none.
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
    // onAttach(Activity) and onAttach(Context) both reach here; the flag keeps injection to one
    // call.
    if (!injected) {
      injected = true;
      ((NetworkDiagnoseFragmentComponent) generatedComponent()).injectNetworkDiagnoseFragment(Casts.<NetworkDiagnoseFragment>unsafeCast(this));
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
    return result.cloneInContext(ComponentManager.createContextWrapper(result, this));
  }

  @Override
  public final ComponentManager componentManager() {
    // Checked twice, the second time under the lock, so concurrent callers get one manager.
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
    // A different activity on re-attach throws; the same activity or a first attach passes.
    Preconditions.checkState(wrappedContext == null || ComponentManager.findActivity(wrappedContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
