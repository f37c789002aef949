/*
 * Holds an AllJoyn SignalEmitter and its session id in two public mutable fields set by the
 * constructor.
 */
package com.telvelix.backoff.android.alljoyn;

import org.alljoyn.bus.SignalEmitter;

public class MySignalEmmitter {
    public SignalEmitter signalEmitter;
    public int sessionId;

    public MySignalEmmitter(SignalEmitter signalEmitter, int sessionId) {
        this.signalEmitter = signalEmitter;
        this.sessionId = sessionId;
    }
}
