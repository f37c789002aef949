/*
 * Stand-in for AllJoyn's Java binding, which no registry serves. It is one bus inside this
 * process: every BusAttachment in the JVM is on it, as apps on one phone share AllJoyn's router
 * and phones on one Wi-Fi share a network, so a second networking object in the same process is a
 * second phone. Only the members that the project calls are here, each doing the real work.
 */
package org.alljoyn.bus;

import org.alljoyn.bus.annotation.BusSignalHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One member of the bus. Names, advertisements and sessions are guarded by BUS; every callback is
 * collected under it and made after it is left.
 */
public class BusAttachment {
    public enum RemoteMessage {
        Receive
    }

    public static final int ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE = 4;
    private static final int SESSION_LOST_REMOTE_END_LEFT = 1;

    private static final List<BusAttachment> BUS = new ArrayList<>();
    private static final List<Advertisement> ADVERTISEMENTS = new ArrayList<>();
    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static int lastId;

    private final String mUniqueName;
    private final List<BusListener> mListeners = new ArrayList<>();
    private final Map<String, BusObject> mObjects = new HashMap<>();
    private final Set<String> mNames = new HashSet<>();
    private final Map<Short, SessionPortListener> mPorts = new HashMap<>();
    private final List<String> mPrefixes = new ArrayList<>();
    /** Each advertisement this attachment was told of, with the prefix that matched it. */
    private final Map<Advertisement, String> mToldOf = new HashMap<>();
    private final List<Object> mSignalHandlers = new ArrayList<>();
    private boolean mConnected;
    private volatile boolean mReleased;

    private static final class Advertisement {
        final BusAttachment owner;
        final String name;
        final short transport;

        Advertisement(BusAttachment owner, String name, short transport) {
            this.owner = owner;
            this.name = name;
            this.transport = transport;
        }
    }

    private static final class Session {
        final int id;
        final BusAttachment host;
        final BusAttachment joiner;
        final SessionListener listener;

        Session(int id, BusAttachment host, BusAttachment joiner, SessionListener listener) {
            this.id = id;
            this.host = host;
            this.joiner = joiner;
            this.listener = listener;
        }
    }

    public BusAttachment(String applicationName, RemoteMessage policy) {
        synchronized (BUS) {
            mUniqueName = ":" + applicationName + "." + (++lastId);
        }
    }

    /**
     * Empty in this stub, whereas AllJoyn needs it before a callback may make blocking bus calls;
     * here no call is blocked, since callbacks run after BUS is released.
     */
    public void enableConcurrentCallbacks() {
    }

    /**
     * Both logging settings are ignored here, unlike AllJoyn, where they route and raise its
     * logging.
     */
    public void useOSLogging(boolean useOSLogging) {
    }

    public void setDebugLevel(String module, int level) {
    }

    public void registerBusListener(BusListener listener) {
        synchronized (BUS) {
            mListeners.add(listener);
        }
    }

    public Status registerBusObject(BusObject busObject, String objectPath) {
        synchronized (BUS) {
            if (mObjects.containsKey(objectPath)) {
                return Status.BUS_OBJ_ALREADY_EXISTS;
            }
            mObjects.put(objectPath, busObject);
            return Status.OK;
        }
    }

    public void unregisterBusObject(BusObject busObject) {
        synchronized (BUS) {
            mObjects.values().remove(busObject);
        }
    }

    public Status registerSignalHandlers(Object handlers) {
        synchronized (BUS) {
            mSignalHandlers.add(handlers);
            return Status.OK;
        }
    }

    public Status connect() {
        synchronized (BUS) {
            if (mConnected) {
                return Status.BUS_ALREADY_CONNECTED;
            }
            mConnected = true;
            BUS.add(this);
            return Status.OK;
        }
    }

    public boolean isConnected() {
        synchronized (BUS) {
            return mConnected;
        }
    }

    /**
     * Leaves the bus: this attachment's advertisements are lost to those told of them, the
     * joiners of the sessions it hosts lose them, and the sessions it joined end.
     */
    public void disconnect() {
        List<Runnable> calls = new ArrayList<>();
        synchronized (BUS) {
            if (!mConnected) {
                return;
            }
            mConnected = false;
            BUS.remove(this);
            cancelAdvertisements(null, calls);
            for (Iterator<Session> i = SESSIONS.values().iterator(); i.hasNext(); ) {
                final Session s = i.next();
                if (s.host == this) {
                    i.remove();
                    calls.add(new Runnable() {
                        public void run() {
                            if (!s.joiner.mReleased) {
                                s.listener.sessionLost(s.id, SESSION_LOST_REMOTE_END_LEFT);
                            }
                        }
                    });
                } else if (s.joiner == this) {
                    i.remove();
                }
            }
            mPrefixes.clear();
            mToldOf.clear();
        }
        run(calls);
    }

    /** Disconnects; from now on this attachment gets no callbacks. */
    public void release() {
        mReleased = true;
        disconnect();
    }

    /**
     * Flags are ignored and names are kept per attachment, so two attachments both get OK for one
     * name, whereas AllJoyn refuses a name that another connection holds when DO_NOT_QUEUE is
     * given; nor is a connection required here.
     */
    public Status requestName(String name, int flags) {
        synchronized (BUS) {
            return mNames.add(name) ? Status.OK : Status.ALLJOYN_REQUESTNAME_REPLY_ALREADY_OWNER;
        }
    }

    public Status releaseName(String name) {
        synchronized (BUS) {
            return mNames.remove(name) ? Status.OK : Status.ALLJOYN_RELEASENAME_REPLY_NOT_OWNER;
        }
    }

    public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
        synchronized (BUS) {
            if (mPorts.containsKey(sessionPort.value)) {
                return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
            }
            mPorts.put(sessionPort.value, listener);
            return Status.OK;
        }
    }

    public void unbindSessionPort(short sessionPort) {
        synchronized (BUS) {
            mPorts.remove(sessionPort);
        }
    }

    /**
     * The transports mask only travels on to foundAdvertisedName; discovery here reaches every
     * attachment on the bus, whereas AllJoyn advertises only over the transports given.
     */
    public Status advertiseName(String name, short transports) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (BUS) {
            if (!mConnected) {
                return Status.BUS_NOT_CONNECTED;
            }
            Advertisement advertisement = new Advertisement(this, name, transports);
            ADVERTISEMENTS.add(advertisement);
            for (BusAttachment member : BUS) {
                member.tellFound(advertisement, calls);
            }
        }
        run(calls);
        return Status.OK;
    }

    public void cancelAdvertiseName(String name, short transports) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (BUS) {
            cancelAdvertisements(name, calls);
        }
        run(calls);
    }

    /** Reports every name that another attachment advertises, now or later, under the prefix. */
    public Status findAdvertisedName(String namePrefix) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (BUS) {
            if (!mConnected) {
                return Status.BUS_NOT_CONNECTED;
            }
            mPrefixes.add(namePrefix);
            for (Advertisement advertisement : ADVERTISEMENTS) {
                tellFound(advertisement, calls);
            }
        }
        run(calls);
        return Status.OK;
    }

    /**
     * Joins the session that an attachment advertising sessionHost offers on sessionPort. Its
     * port listener is asked first, and told after the id is written.
     */
    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
                              SessionOpts opts, SessionListener listener) {
        BusAttachment host = null;
        SessionPortListener portListener;
        synchronized (BUS) {
            if (!mConnected) {
                return Status.BUS_NOT_CONNECTED;
            }
            for (Advertisement advertisement : ADVERTISEMENTS) {
                if (advertisement.name.equals(sessionHost) && advertisement.owner != this
                        && advertisement.owner.mPorts.containsKey(sessionPort)) {
                    host = advertisement.owner;
                    break;
                }
            }
            if (host == null) {
                return Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE;
            }
            portListener = host.mPorts.get(sessionPort);
        }
        if (host.mReleased || !portListener.acceptSessionJoiner(sessionPort, mUniqueName, opts)) {
            return Status.ALLJOYN_JOINSESSION_REPLY_REJECTED;
        }
        Session session;
        synchronized (BUS) {
            if (!host.mConnected || !mConnected) {
                return Status.ALLJOYN_JOINSESSION_REPLY_UNREACHABLE;
            }
            session = new Session(++lastId, host, this, listener);
            SESSIONS.put(session.id, session);
        }
        sessionId.value = session.id;
        portListener.sessionJoined(sessionPort, session.id, mUniqueName);
        return Status.OK;
    }

    /**
     * The other member gets no sessionLost here, whereas in AllJoyn the remaining side of a
     * two-party session is told that the remote end left.
     */
    public Status leaveSession(int sessionId) {
        synchronized (BUS) {
            Session s = SESSIONS.get(sessionId);
            if (s == null || (s.joiner != this && s.host != this)) {
                return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
            }
            SESSIONS.remove(sessionId);
            return Status.OK;
        }
    }

    /**
     * The bus name and interfaces are ignored; method calls reach whatever object the session's
     * host serves at the path, whereas AllJoyn addresses the named peer.
     */
    public ProxyBusObject getProxyBusObject(String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
        return new ProxyBusObject(this, objPath, sessionId);
    }

    /** The object that the host of a session this attachment joined serves at the path. */
    BusObject hostObject(int sessionId, String path) throws BusException {
        synchronized (BUS) {
            Session s = SESSIONS.get(sessionId);
            if (s == null || s.joiner != this) {
                throw new BusException("session " + sessionId + " is gone");
            }
            BusObject busObject = s.host.mObjects.get(path);
            if (busObject == null) {
                throw new BusException("no object at " + path);
            }
            return busObject;
        }
    }

    /** Runs the matching signal handlers of every member of the session but the source's own. */
    static void emit(BusObject source, int sessionId, String iface, String signal, Object[] args) throws BusException {
        List<Object> handlers = new ArrayList<>();
        synchronized (BUS) {
            Session s = SESSIONS.get(sessionId);
            if (s == null) {
                throw new BusException("session " + sessionId + " is gone");
            }
            // A session here has one host and one joiner, so a signal reaches at most one other
            // attachment, whereas AllJoyn multipoint sessions can have many members.
            for (BusAttachment member : new BusAttachment[] {s.host, s.joiner}) {
                if (!member.mObjects.containsValue(source)) {
                    handlers.addAll(member.mSignalHandlers);
                }
            }
        }
        for (Object handler : handlers) {
            for (Method method : handler.getClass().getMethods()) {
                BusSignalHandler annotation = method.getAnnotation(BusSignalHandler.class);
                if (annotation != null && annotation.iface().equals(iface) && annotation.signal().equals(signal)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                    } catch (IllegalAccessException e) {
                        throw new BusException(e.toString());
                    }
                }
            }
        }
    }

    private void tellFound(final Advertisement advertisement, List<Runnable> calls) {
        if (advertisement.owner == this || mToldOf.containsKey(advertisement)) {
            return;
        }
        for (final String prefix : mPrefixes) {
            if (advertisement.name.startsWith(prefix)) {
                mToldOf.put(advertisement, prefix);
                for (final BusListener listener : mListeners) {
                    calls.add(new Runnable() {
                        public void run() {
                            if (!mReleased) {
                                listener.foundAdvertisedName(advertisement.name, advertisement.transport, prefix);
                            }
                        }
                    });
                }
                return;
            }
        }
    }

    /** Withdraws this attachment's advertisements of the name, or of every name when it is null. */
    private void cancelAdvertisements(String name, List<Runnable> calls) {
        for (Iterator<Advertisement> i = ADVERTISEMENTS.iterator(); i.hasNext(); ) {
            final Advertisement advertisement = i.next();
            if (advertisement.owner != this || (name != null && !name.equals(advertisement.name))) {
                continue;
            }
            i.remove();
            for (final BusAttachment member : BUS) {
                final String prefix = member.mToldOf.remove(advertisement);
                if (prefix != null) {
                    for (final BusListener listener : member.mListeners) {
                        calls.add(new Runnable() {
                            public void run() {
                                if (!member.mReleased) {
                                    listener.lostAdvertisedName(advertisement.name, advertisement.transport, prefix);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private static void run(List<Runnable> calls) {
        for (Runnable call : calls) {
            call.run();
        }
    }
}
