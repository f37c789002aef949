/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** Told about the names that other attachments advertise. */
public class BusListener {
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }

    public void lostAdvertisedName(String name, short transport, String namePrefix) {
    }

    public void busDisconnected() {
    }
}
