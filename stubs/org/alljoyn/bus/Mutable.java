/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus;

/** Holders for values that a bus call writes back. */
public class Mutable {
    public static class IntegerValue {
        public int value;

        public IntegerValue(int value) {
            this.value = value;
        }
    }

    public static class ShortValue {
        public short value;

        public ShortValue(short value) {
            this.value = value;
        }
    }
}
