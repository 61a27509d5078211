/*
 * Forwards lifecycle events from the owner to the view model. ON_START calls onLifeCycleStart and
 * ON_STOP calls onLifeCycleStop, and other events call nothing.
 */
package com.fendavel.driverimpl.view.presenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;


public class DriverWebSocketViewModel_LifecycleAdapter implements GeneratedAdapter {

    final DriverWebSocketViewModel mReceiver;

    public DriverWebSocketViewModel_LifecycleAdapter(DriverWebSocketViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAnyInvoked, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // During an onAny pass nothing is called, because the receiver has no ON_ANY handler.
        if (onAnyInvoked) {
        } else if (event == Lifecycle.Event.ON_START) {
            // When a logger is given, it approves each named call once, so an observer registered
            // twice cannot trigger the same method twice.
            if (!hasLogger || logger.approveCall("onLifeCycleStart", 1)) {
                mReceiver.onLifeCycleStart();
            }
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onLifeCycleStop", 1)) {
                mReceiver.onLifeCycleStop();
            }
        }
    }
}
