/*
 * Lets the kitchen fragment take part in dependency injection by tying it to a fragment component
 * and injecting it when it attaches. The host context is wrapped once, the component manager is
 * created lazily with double-checked locking, and inject hands this object to the component
 * exactly once. getContext, the layout inflater and the default ViewModel factory return wrappers
 * bound to this fragment. Unlike the other fragments it extends Fragment directly and can pass a
 * layout resource to it.
 */
package com.fendavel.kitchen.impl.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.android.flags.FragmentGetContextFix;
import com.fendavel.KitchenFragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

 public abstract class Hilt_KitchenFragment extends Fragment implements GeneratedComponentManagerHolder {
   private ContextWrapper componentContext;

   /**
    * Volatile so the unlocked null check in componentManager only ever sees a completely
    * constructed manager.
    */
   private volatile FragmentComponentManager componentManager;

   /**
    * Captured from the context at the moment the wrapper is created and never updated afterwards.
    */
   private boolean disableGetContextFix = false;

   private final Object componentManagerLock = new Object();

   private boolean injected = false;

   public Hilt_KitchenFragment() {}

   /**
    * The layout resource id goes straight to the Fragment constructor; injection still happens
    * later, at attach.
    */
   public Hilt_KitchenFragment(int layoutResID) {
     super(layoutResID);
   }

   private void initializeComponentContext() {
     if (componentContext == null) {
       componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
       disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
     }
   }

   public FragmentComponentManager createComponentManager() {
     return new FragmentComponentManager(this);
   }

   @Override
   public final Object generatedComponent() {
     return componentManager().generatedComponent();
   }

   @Override public Context getContext() {
     // Returns null while the fragment has no context, unless the fix was disabled when the
     // wrapper was made; then the stored wrapper is returned.
     if (super.getContext() == null && !disableGetContextFix) {
       return null;
     }
     initializeComponentContext();
     return componentContext;
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
     return DefaultViewModelFactories.getFragmentFactory(
         this, super.getDefaultViewModelProviderFactory());
   }

   public void inject() {
     if (!injected) {
       // Marked first so the second attach callback skips injection; if the component throws, no
       // later attach retries it.
       injected = true;
       ((KitchenFragmentComponent) generatedComponent()).injectKitchenFragment(UnsafeCasts.<KitchenFragment>unsafeCast(this));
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
     // Views inflated through this clone get a context wrapper linked to this fragment instead of
     // the raw host context.
     return result.cloneInContext(FragmentComponentManager.createContextWrapper(result, this));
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
     ContextWrapper wrappedContext = componentContext;
     // Checks that any existing wrapper belongs to the same activity; attaching to another
     // activity fails the check.
     Preconditions.checkState(wrappedContext == null || FragmentComponentManager.findActivity(wrappedContext) == activity,
         "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
     initializeComponentContext();
     inject();
   }
 }
