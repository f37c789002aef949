/*
 * Runs a game client over the AllJoyn bus. The public methods post messages to a ClientBusHandler
 * on its own HandlerThread, so all bus work runs one message at a time, off the caller's thread.
 * CONNECT prepares the daemon once, creates a BusAttachment, registers a SimpleService object and
 * starts discovery. When an advertised name is found, the bus listener posts JOIN_SESSION, which
 * joins the session, builds a SimpleInterface proxy and registers the handler's signal methods.
 * Later messages call the proxy's remote methods, and server signals are forwarded to the
 * ClientConnectionListener. connect must run before any other method, since it creates the handler
 * they all post to; DISCONNECT releases the bus and quits the looper.
 */
package com.telvelix.backoff.android.alljoyn;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.badlogic.gdx.utils.TimeUtils;
import com.telvelix.backoff.Constants;
import com.telvelix.backoff.servicelayer.ClientDetails;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.ProxyBusObject;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusSignalHandler;

public class Client {
    private static final String TAG = "SimpleClient";

    private final ClientConnectionListener mListener;
    private final String mPackageName;
    private final Context mContext;

    private SimpleService mSimpleService;

    /**
     * Receives status changes and server signals; its methods may be called from the handler
     * thread or from bus callbacks, not from the thread that called connect.
     */
    public interface ClientConnectionListener {
        void updateStatus(Constants.ClientStatus status, String message);
        void updatePlayerList(long time, String[] players);
        void startGame(long startTime, String[] players);
        void gameOver(String[] players);
    }

    public Client(Context context, String packageName, ClientConnectionListener listener) {
        mListener = listener;
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * Created by connect and replaced on each connect call; every other public method posts to it,
     * so connect must have run first.
     */
    private ClientBusHandler mClientBusHandler;

    /**
     * Set once DaemonInit.PrepareDaemon has run, so a later first-time CONNECT on the same Client
     * skips the daemon setup.
     */
    private boolean isDaemonSet;

    public void connect(int connectionTimeout) {
        // The millisecond suffix makes the thread names differ between calls; each connect starts
        // a new thread and a new handler.
        HandlerThread busThread = new HandlerThread("ClientBusHandler" + TimeUtils.millis());
        busThread.start();
        mClientBusHandler = new ClientBusHandler(busThread.getLooper());
        mSimpleService = new SimpleService();
        Log.i(TAG, "sending CONNECT message");
        // arg1 carries the timeout in milliseconds, and arg2 = 0 marks a first connect, so the
        // handler builds a new bus.
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.CONNECT, connectionTimeout, 0));
        // Reported at once, before the handler has processed the message.
        mListener.updateStatus(Constants.ClientStatus.SEARCHING_FOR_SERVER, "");
    }

    public void reconnect(int connectionTimeout) {
        Log.i(TAG, "sending RECONNECT message");
        // arg2 = 1 keeps the existing bus and discovery; the handler only resets hasFoundName and
        // mIsStoppingDiscovery, then waits again.
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.CONNECT, connectionTimeout, 1));
        mListener.updateStatus(Constants.ClientStatus.SEARCHING_FOR_SERVER, "");
    }

    public void sayHello(ClientDetails details) {
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.GREET_SERVER, details));
    }

    public void updateReadyState(String uniqueId, Constants.ReadyState readyState) {
        // The ready state travels as its toString() in the player-detail slot of ClientDetails.
        ClientDetails details = new ClientDetails(uniqueId, readyState.toString());
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.UPDATE_READY_STATE, details));
    }
    public void playerDied(String playerId, long timeDied) {
        // Packs id and time as "id:time"; the PLAYER_DIED case splits on ':' and parses the second
        // part as a long.
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.PLAYER_DIED, playerId + ":" + timeDied));
    }
    /**
     * DISCONNECT leaves the session if connected, releases the bus and quits the handler's looper,
     * so this handler processes no later message.
     */
    protected void onDestroy(String uniqueID) {
        mClientBusHandler.sendMessage(mClientBusHandler.obtainMessage(ClientBusHandler.DISCONNECT, uniqueID));
    }

    /**
     * Runs on the bus HandlerThread and handles one message at a time. While the CONNECT wait loop
     * polls, it blocks this thread, so a JOIN_SESSION posted by the listener is handled only after
     * that loop exits.
     */
    class ClientBusHandler extends Handler {
        public static final int CONNECT = 1;
        public static final int JOIN_SESSION = 2;
        public static final int DISCONNECT = 3;
        public static final int GREET_SERVER = 4;
        public static final int UPDATE_READY_STATE = 5;
        public static final int PLAYER_DIED = 6;

        /**
         * volatile because foundAdvertisedName writes it from a bus callback while the CONNECT
         * wait loop on this thread polls it.
         */
        private volatile boolean hasFoundName;
        private BusAttachment mBus;
        private ProxyBusObject mProxyObj;
        private SimpleInterface mSimpleInterface;
        /**
         * Session id from the last successful joinSession, later passed to LeaveServer and
         * leaveSession.
         */
        private int mSessionId;
        private boolean mIsConnected = false;
        /**
         * Set by DISCONNECT so that JOIN_SESSION does nothing afterwards; a reconnect clears it.
         */
        private boolean mIsStoppingDiscovery = false;

        public ClientBusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Status status;

            switch (msg.what) {
                case CONNECT: {
                    // A zero or negative timeout skips the wait loop below, so CONNECT returns
                    // right after discovery starts.
                    int connectionTimeout = msg.arg1;
                    boolean reconnect = msg.arg2 == 1;

                    status = Status.OK;

                    if (!reconnect) {
                        if(!Client.this.isDaemonSet) {
                            // Prepares the AllJoyn daemon for this Context; guarded so it runs
                            // once per Client.
                            DaemonInit.PrepareDaemon(Client.this.mContext);
                            isDaemonSet = true;
                        }
                        // RemoteMessage.Receive lets the attachment receive messages from other
                        // attachments, which the server's signals need.
                        mBus = new BusAttachment(mPackageName, BusAttachment.RemoteMessage.Receive);
                        mBus.enableConcurrentCallbacks();

                        BusListener busListener = new BusListener() {
                            @Override
                            public void foundAdvertisedName(String name, short transport, String namePrefix) {
                                // Discovery may report the service more than once; the flag makes
                                // only the first report after each reset post JOIN_SESSION.
                                if(!hasFoundName) {
                                    hasFoundName = true;
                                    Log.i(TAG, String.format("MyBusListener.foundAdvertisedName(%s, 0x%04x, %s) ", name, transport, namePrefix));
                                    mListener.updateStatus(Constants.ClientStatus.FOUND_SERVER, "");

                                    if (!mIsConnected) {
                                        try {
                            /*
                             * Once we've found a remote attachment that is hosting a service
                             * we are interested in, record the name of the remote
                             * attachment so we can later connect to it.
                             */
                                            Message msg = obtainMessage(JOIN_SESSION);
                                            // The transport the name was found on is passed along
                                            // so JOIN_SESSION can limit the session to it.
                                            msg.arg1 = transport;
                                            msg.obj = name;
                                            sendMessage(msg);
                                        } catch (Exception e) {
                                            mListener.updateStatus(Constants.ClientStatus.ERRORED, e.getMessage());

                                        }
                                    }
                                }
                            }

                            @Override
                            public void busDisconnected() {
                                super.busDisconnected();


                            }

                            @Override
                            public void lostAdvertisedName(String name, short transport, String namePrefix) {
                                super.lostAdvertisedName(name, transport, namePrefix);

                            }
                        };
                        mBus.registerBusListener(busListener);


                        // The local SimpleService is registered at the service path; if this
                        // fails, the CONNECT case ends before connecting or searching.
                        Status busRegistrationstatus = mBus.registerBusObject(mSimpleService, Constants.SERVICE_PATH);
                        Log.i(TAG, "BusAttachment.registerBusObject(): "+busRegistrationstatus);
                        if(busRegistrationstatus != Status.OK) {

                            mListener.updateStatus(Constants.ClientStatus.ERRORED, "BusAttachment.registerBusObject(): "+busRegistrationstatus);

                            break;
                        }
                        try {
                            mBus.useOSLogging(true);
                            mBus.setDebugLevel("ALLJOYN_JAVA", 7);
                            busRegistrationstatus = mBus.connect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "BusAttachment.connect(): "+busRegistrationstatus);
                        if (Status.OK != busRegistrationstatus) {
                            mListener.updateStatus(Constants.ClientStatus.ERRORED, "BusAttachment.connect(): " + busRegistrationstatus);

                            break;
                        }
                        // Starts discovery of the service's well-known name; matches arrive in
                        // foundAdvertisedName above.
                        busRegistrationstatus = mBus.findAdvertisedName(Constants.SERVICE_NAME);
                        Log.i(TAG, String.format("BusAttachement.findAdvertisedName(%s): ", Constants.SERVICE_NAME)+busRegistrationstatus);
                        if (Status.OK != busRegistrationstatus) {
                            mListener.updateStatus(Constants.ClientStatus.ERRORED, String.format("BusAttachement.findAdvertisedName(%s): ", Constants.SERVICE_NAME)+busRegistrationstatus);

                            break;
                        }
                    } else {
                        // The existing bus and discovery are kept; resetting the flags lets the
                        // next found name post JOIN_SESSION and lets that join run.
                        mIsStoppingDiscovery = false;
                        hasFoundName = false;
                    }

                    // Polls every 10 ms until a name is found or the timeout passes. For example,
                    // a 5000 ms timeout with no server gives about 500 polls and then
                    // SERVER_NOT_FOUND.
                    if (connectionTimeout > 0) {
                        long connectionAttemptStartTime = TimeUtils.millis();
                        while (!hasFoundName) {
                            try {
                                if (TimeUtils.timeSinceMillis(connectionAttemptStartTime) > connectionTimeout) {
                                    // SERVER_NOT_FOUND is reported only while this flag is false;
                                    // sessionLost and DISCONNECT clear it. The wait ends either way.
                                    if (!hasStartedToCreateOwnServer) {
                                        hasStartedToCreateOwnServer = true;
                                        mListener.updateStatus(Constants.ClientStatus.SERVER_NOT_FOUND, "");
                                    }
                                    break;
                                }

                                Thread.sleep(10); // sane wait time for when there is no server

                            } catch (InterruptedException e) {
                                // An interrupt is reported, but the loop keeps polling until a
                                // name is found or the timeout passes.
                                mListener.updateStatus(Constants.ClientStatus.ERRORED, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                }
                case JOIN_SESSION:
                    // Once DISCONNECT has set this flag, a join is dropped without contacting the
                    // server.
                    if (mIsStoppingDiscovery) {
                        break;
                    }

                    mListener.updateStatus(Constants.ClientStatus.CONNECTING_TO_SERVER, "");
                    SessionOpts sessionOpts = new SessionOpts();
                    // Limits the session to the transport the name was advertised on, carried in
                    // arg1.
                    sessionOpts.transports = (short) msg.arg1;
                    // Out-parameter that joinSession fills in; only sessionId.value is read
                    // afterwards.
                    Mutable.IntegerValue sessionId = new Mutable.IntegerValue(987654321);

                    status = mBus.joinSession((String) msg.obj, Constants.CONTACT_PORT, sessionId, sessionOpts, new SessionListener() {
                        @Override
                        public void sessionLost(int sessionId, int reason) {
                            // Clearing this lets the next timed-out search report SERVER_NOT_FOUND
                            // again.
                            hasStartedToCreateOwnServer = false;
                            mIsConnected = false;
                            Log.i(TAG, String.format("MyBusListener.sessionLost(sessionId = %d, reason = %d)", sessionId, reason));
                            mListener.updateStatus(Constants.ClientStatus.LOST_CONNECTION, ""+reason);
                        }
                    });
                    Log.i(TAG, "BusAttachment.joinSession() - sessionId: " + sessionId.value + " " + status);

                    if (status == Status.OK) {
                  /*
                   * To communicate with an AllJoyn object, we create a ProxyBusObject.
                   * A ProxyBusObject is composed of a name, path, sessionID and interfaces.
                   *
                   * This ProxyBusObject is located at the service's well-known name,
                   * path /SimpleService, uses the joined session ID, and implements
                   * the SimpleInterface.
                   */
                        mProxyObj =  mBus.getProxyBusObject(Constants.SERVICE_NAME,
                                Constants.SERVICE_PATH,
                                sessionId.value,
                                new Class<?>[] { SimpleInterface.class });

                  /* We make calls to the methods of the AllJoyn object through one of its interfaces. */
                        mSimpleInterface =  mProxyObj.getInterface(SimpleInterface.class);

                        mSessionId = sessionId.value;
                        mIsConnected = true;

                        // Registers this handler's @BusSignalHandler methods so server signals
                        // reach the listener. On failure, hasFoundName is reset and mIsConnected
                        // stays true.
                        status = mBus.registerSignalHandlers(this);
                        if (status != Status.OK) {
                            mListener.updateStatus(Constants.ClientStatus.ERRORED, "SIGNALS NOT REGISTERED:   " + status);

                            hasFoundName = false;
                            break;
                        }
                        mListener.updateStatus(Constants.ClientStatus.CONNECTED_TO_SERVER, "");

                    } else {
                        // On failure mIsConnected stays false and hasFoundName stays true, so no
                        // new JOIN_SESSION is posted until a reconnect resets it.
                        mListener.updateStatus(Constants.ClientStatus.CONNECTION_ERROR, "error joining session");
                    }
                    break;
                case DISCONNECT:
                    mListener.updateStatus(Constants.ClientStatus.DISCONNECTING_CLIENT, "BusAttachment.leavingSession()");
                    // Only a connected client tells the server it is leaving and leaves the
                    // session; a client that is still searching goes straight to the release
                    // below.
                    if (mIsConnected) {
                        try {
                            if (mSimpleInterface != null && mIsConnected) {
                                String id = msg.obj.toString();
                                mSimpleInterface.LeaveServer(id, mSessionId);
                            }
                        } catch (BusException ex) {
                            // A failed LeaveServer resets all four flags, and because mIsConnected
                            // is then false the leaveSession and disconnect block below is
                            // skipped.
                            mListener.updateStatus(Constants.ClientStatus.ERROR_LEAVING_SERVER, ex.getMessage());
                            ex.printStackTrace();
                            mIsConnected = false;
                            hasFoundName = false;
                            mIsStoppingDiscovery = false;
                            hasStartedToCreateOwnServer = false;
                        }
                        // Set whether or not LeaveServer succeeded, so JOIN_SESSION does nothing
                        // afterwards.
                        mIsStoppingDiscovery = true;
                        if(mIsConnected){
                            try {
                                if (mBus.isConnected()) {
                                    mBus.leaveSession(mSessionId);
                                    hasFoundName = false;
                                    hasStartedToCreateOwnServer = false;
                                    mBus.disconnect();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Released after the session is left, and also while still searching.
                    mBus.release();

                    // Quitting the looper ends the HandlerThread, so messages posted later are not
                    // handled until connect creates a new handler and thread.
                    mClientBusHandler.getLooper().quit();

                    mListener.updateStatus(Constants.ClientStatus.DISCONNECTED_CLIENT, "BusAttachment.disconnected()");
                    break;
                case GREET_SERVER:
                    try {
                        // Remote calls are skipped without any report until JOIN_SESSION has built
                        // the proxy.
                        if (mSimpleInterface != null) {

                            ClientDetails details = (ClientDetails) msg.obj;
                            mSimpleInterface.GreetServer(details.mUniqueId, details.mPlayerDetail);
                        }
                    } catch (BusException ex) {
                        mListener.updateStatus(Constants.ClientStatus.ERRORED, ex.getMessage());

                        ex.printStackTrace();
                    }
                    break;
                case UPDATE_READY_STATE:
                    try {
                        if (mSimpleInterface != null) {

                            ClientDetails details = (ClientDetails) msg.obj;
                            mSimpleInterface.UpdatePlayerReadyState(details.mUniqueId, details.mPlayerDetail);
                        }
                    } catch (BusException ex) {
                        mListener.updateStatus(Constants.ClientStatus.ERRORED, ex.getMessage());

                        ex.printStackTrace();
                    }
                    break;
                case PLAYER_DIED:
                    try {
                        if (mSimpleInterface != null) {
                            String input = (String) msg.obj;
                            // For example, "p1:1500" gives playerId "p1" and timeDied 1500.
                            String playerId = input.split(":")[0];
                            long timeDied = Long.parseLong(input.split(":")[1]);
                            mSimpleInterface.PlayerDied(playerId, timeDied);
                        }
                    } catch (BusException ex) {
                        mListener.updateStatus(Constants.ClientStatus.ERRORED, ex.getMessage());
                        ex.printStackTrace();
                    }
                    break;
            }
        }
        /*
         * Signal handlers: called when the server emits the matching
         * SimpleInterface signal; each forwards the data to the listener.
         */
        @BusSignalHandler(iface = Constants.INTERFACE_NAME, signal = "UpdatePlayersList")
        public void UpdatePlayersList(
                long timestamp,
                String[] connectedPlayers
        ) {
            mListener.updatePlayerList(timestamp, connectedPlayers);
        }

        @BusSignalHandler(iface = Constants.INTERFACE_NAME, signal = "StartGame")
        public void StartGame(
                long gameStartMillis,
                String[] players
        ) {
            mListener.startGame(gameStartMillis, players);
        }

        @BusSignalHandler(iface = Constants.INTERFACE_NAME, signal = "GameOver")
        public void GameOver(
                String[] players
        ) {
            mListener.gameOver(players);
        }

        /**
         * Written by the CONNECT wait loop, DISCONNECT and the sessionLost callback; read only by
         * the CONNECT wait loop.
         */
        private boolean hasStartedToCreateOwnServer;
    }

    /**
     * Local bus object registered at the service path during CONNECT. Every method is empty, so
     * calls made on it do nothing.
     */
    class SimpleService implements SimpleInterface, BusObject {
        @Override
        public void GreetServer(String uniqueId, String name) {
        }

        @Override
        public void UpdatePlayerReadyState(String uniqueId, String readyState) throws BusException {
        }

        @Override
        public void PlayerDied(String uniqueId, long timeOfDeath) throws BusException {
        }

        @Override
        public void LeaveServer(String uniqueId, int sessionId) throws BusException {

        }

        @Override
        public void StartGame(long startTime, String[] players) throws BusException {

        }

        @Override
        public void GameOver(String[] players) throws BusException {
        }

        @Override
        public void UpdatePlayersList(long time, String[] players) throws BusException {

        }
    }
}
