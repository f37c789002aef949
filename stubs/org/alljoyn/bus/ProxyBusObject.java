/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The object that a session's host serves at a path. A call runs that object's method on the
 * caller's thread; into a session that is gone it throws BusException.
 */
public class ProxyBusObject {
    private final BusAttachment mBus;
    private final String mPath;
    private final int mSessionId;

    ProxyBusObject(BusAttachment bus, String path, int sessionId) {
        mBus = bus;
        mPath = path;
        mSessionId = sessionId;
    }

    public <T> T getInterface(Class<T> intf) {
        return intf.cast(Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[] {intf}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                BusObject target = mBus.hostObject(mSessionId, mPath);
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }));
    }
}
