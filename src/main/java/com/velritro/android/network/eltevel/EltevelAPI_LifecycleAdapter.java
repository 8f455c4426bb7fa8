/*
 * Routes lifecycle events to an EltevelAPI, so destruction of the observed owner calls its cancel
 * method. The "any event" pass returns at once, and every event other than ON_DESTROY is ignored.
 */
package com.velritro.android.network.eltevel;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EltevelAPI_LifecycleAdapter implements GeneratedAdapter {

    final EltevelAPI mReceiver;

    EltevelAPI_LifecycleAdapter(EltevelAPI receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {

            // Without a logger, cancel runs directly; with one, it runs only if the logger
            // approves the "cancel" call with type 1.
            if (!hasLogger || logger.approveCall("cancel", 1)) {
                mReceiver.cancel();
            }

        }
    }

}
