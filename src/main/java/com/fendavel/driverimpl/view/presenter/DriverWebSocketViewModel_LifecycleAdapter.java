package com.fendavel.driverimpl.view.presenter;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;

import com.fendavel.LifecycleOwnerRef;
import com.fendavel.MethodCallLogger;

public class DriverWebSocketViewModel_LifecycleAdapter implements GeneratedAdapter {

    final DriverWebSocketViewModel mReceiver;

    public DriverWebSocketViewModel_LifecycleAdapter(DriverWebSocketViewModel receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwnerRef owner, Lifecycle.Event event,
                            boolean onAnyInvoked, MethodCallLogger logger) {
        boolean hasLogger = logger != null;
        if (onAnyInvoked) {
        } else if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onLifeCycleStart", 1)) {
                mReceiver.onLifeCycleStart();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onLifeCycleStop", 1)) {
                mReceiver.onLifeCycleStop();
            }
        }
    }
}
