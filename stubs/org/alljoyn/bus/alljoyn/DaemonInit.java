/*
 * Stand-in for AllJoyn's Java binding, which no registry serves: see BusAttachment.
 */
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/** The bus runs inside this process, so there is no router to prepare. */
public class DaemonInit {
    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
