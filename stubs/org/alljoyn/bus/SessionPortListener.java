/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** Asked about, then told of, each attachment that joins a bound session port. */
public class SessionPortListener {
    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
        return false;
    }

    public void sessionJoined(short sessionPort, int id, String joiner) {
    }
}
