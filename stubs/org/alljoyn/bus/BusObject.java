/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** An object that an attachment serves at a path. */
public interface BusObject {
}
