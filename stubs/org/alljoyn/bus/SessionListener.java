/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** Told when a joined session ends because its host went away. */
public class SessionListener {
    public void sessionLost(int sessionId, int reason) {
    }
}
