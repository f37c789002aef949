/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Sends signals from a bus object into one session: a call on getInterface's answer runs the
 * handlers of that signal that the session's other member registered.
 */
public class SignalEmitter {
    public enum GlobalBroadcast {
        Off
    }

    private final BusObject mSource;
    private final int mSessionId;

    public SignalEmitter(BusObject source, int sessionId, GlobalBroadcast globalBroadcast) {
        mSource = source;
        mSessionId = sessionId;
    }

    public <T> T getInterface(Class<T> intf) {
        final String iface = intf.getAnnotation(BusInterface.class).name();
        return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] {intf}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                BusAttachment.emit(mSource, mSessionId, iface, method.getName(), args);
                return null;
            }
        }));
    }
}
