/*
 * Shared values: the 320 by 480 world size the cameras use, network identifiers, countdown and
 * search timings, shake thresholds, and the player and connection state enums. It also holds
 * runtime fields for this player's identity and whether ads are in use.
 */
package com.telvelix.backoff;

public class Constants {
    public static final float screenWidth = 320;
    public static final float screenHeight = 480;
    public static final String INTERFACE_NAME = "com.telvelix.backoff.android.alljoyn.SimpleInterface";
    public static final String SERVICE_NAME = "com.telvelix.backoff.android.alljoyn";
    public static final String PACKAGE_NAME = "com.telvelix.backoff";
    public static final String SERVICE_PATH = "/SimpleService";
    public static final short CONTACT_PORT = 42;
    public static int multiPlayerGameStartTimeOffsetMillis = 5500;
    public static int singlePlayerGameStartTimeMillis = 3000;
    public static final int minPlayersBeforeStart = 1;
    public static int serverSearchTimeout = 3000;

    /**
     * Compared against each player's id in Common.amIWaiting.
     */
    public static String uniquePlayerId;
    public static String mName = "";

    private static final int screenYOffsetAds = 25; // vertical offset in pixels when ads are shown

    public static final float GRAVITY_EARTH = 9.8f;

    /**
     * Thresholds in multiples of Earth gravity, checked by GameScreenBase.checkForShake. A reading
     * of 1.25 or more is a near miss, and 1.7 or more loses.
     */
    public static final float shakeBoundNearly = 1.25f;
    public static final float shakeBoundDead = 1.7f;

    public enum PlayerState {
        STATE_OK,
        STATE_NEARLY,
        STATE_DEAD
    }

    public enum ReadyState {
        READY,
        IN_GAME,
        WAITING,
        NOT_READY
    }

    public enum ServerStatus {
        SERVER_STOPPED,
        SERVER_INSTANTIATING,
        SERVER_ERRORED,
        SERVER_RUNNING
    }

    public enum ClientStatus {
        SEARCHING_FOR_SERVER,
        FOUND_SERVER,
        CONNECTING_TO_SERVER,
        CONNECTED_TO_SERVER,
        LOST_CONNECTION,
        ERRORED,
        ERROR_LEAVING_SERVER,
        DISCONNECTING_CLIENT,
        DISCONNECTED_CLIENT,
        CONNECTION_ERROR,
        SERVER_NOT_FOUND
    }

    /**
     * Returns 25 with ads and 0 without. BackOffGame's constructor sets isUsingAds before any
     * screen is created.
     */
    public static int getScreenYOffset() {
        return isUsingAds ? screenYOffsetAds : 0;
    }

    public static boolean isUsingAds = false;
}
