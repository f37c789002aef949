/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** The options of a session; only the transports are kept. */
public class SessionOpts {
    public static final short TRANSPORT_ANY = (short) 0xFFFF;

    public short transports = TRANSPORT_ANY;
}
