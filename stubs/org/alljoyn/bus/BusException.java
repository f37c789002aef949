/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** Thrown by a bus call that cannot reach its session. */
public class BusException extends Exception {
    public BusException(String message) {
        super(message);
    }
}
