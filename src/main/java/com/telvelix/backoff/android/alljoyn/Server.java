/*
 * Joined players' bus calls land in SimpleService, which changes the roster under the mPlayers
 * lock and answers through send. send walks the per-session emitters that sessionJoined adds and
 * LeaveServer removes. A roster change sends the whole list, and a full set of ready players sends
 * a start. checkForGameOver, run after each death or departure, may send the ranked results. start
 * brings the bus attachment up one step at a time, and stop takes it down and empties the roster;
 * isRunning only reads whether mBus is set.
 */
package com.telvelix.backoff.android.alljoyn;

import android.util.Log;

import com.badlogic.gdx.utils.TimeUtils;
import com.telvelix.backoff.Constants;
import com.telvelix.backoff.Constants.PlayerState;
import com.telvelix.backoff.Constants.ReadyState;
import com.telvelix.backoff.Constants.ServerStatus;
import com.telvelix.backoff.servicelayer.ClientDetails;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Hosts a game on the bus. It keeps the roster of the players who greeted it, starts a round when
 * all of them are ready, and ends it when the deaths decide it. Every joined session gets its own
 * signal emitter, and each change of the roster is sent through all of them. Players call in on
 * their own threads, so the roster is guarded by its own lock.
 */
public class Server {
    private static final String TAG = "SimpleServer";
    /**
     * Signal codes for send: START_GAME and GAME_OVER pick their own signals, and any other code
     * sends the roster.
     */
    private static final int UPDATE_PLAYERS_LIST = 0;
    private static final int START_GAME = 1;
    private static final int GAME_OVER = 2;

    public interface ServerListener {
        void updateStatus(ServerStatus status, String message);
    }

    private final ServerListener mListener;
    private final String mPackageName;
    private final SimpleService mSimpleService = new SimpleService();
    /**
     * The roster in greeting order. Its monitor also guards mEmitters, mIsGameOn and
     * mPlayersAtStart. Every SimpleService method holds it while it reads or changes them, so
     * players calling in at the same time are handled one after another.
     */
    private final ArrayList<ClientDetails> mPlayers = new ArrayList<>();
    /**
     * One emitter per joined session, kept with its session id so LeaveServer can drop it.
     */
    private final ArrayList<MySignalEmmitter> mEmitters = new ArrayList<>();
    /**
     * Set as start begins and cleared by a failed step or by stop; it is volatile, so isRunning on
     * another thread sees each change.
     */
    private volatile BusAttachment mBus;
    private String mHostId;
    /**
     * True from the moment every player is ready until checkForGameOver ends the round or stop
     * clears the roster.
     */
    private boolean mIsGameOn;
    /**
     * Roster size when the round began. checkForGameOver uses it to tell a round of one, which
     * ends only at that player's death, from a larger round.
     */
    private int mPlayersAtStart;

    public Server(String packageName, ServerListener listener) {
        mPackageName = packageName;
        mListener = listener;
    }

    /**
     * True as soon as start begins, before any bus step has succeeded.
     */
    public boolean isRunning() {
        return mBus != null;
    }

    /**
     * Serves the game and advertises it. hostId is the hosting player's id, whose roster entry is
     * marked as hosting once that player greets.
     */
    public void start(String hostId) {
        mHostId = hostId;
        mListener.updateStatus(ServerStatus.SERVER_INSTANTIATING, "");
        BusAttachment bus = new BusAttachment(mPackageName, BusAttachment.RemoteMessage.Receive);
        // Publishing the attachment first makes isRunning true at once; the failure path below
        // clears it again.
        mBus = bus;

        // step always names the call being tried, and each later call runs only while every
        // earlier one returned OK, so a failure keeps the first bad status and its step. If
        // connect fails, for example, the error text is "BusAttachment.connect(): " followed by
        // that status.
        String step = "BusAttachment.registerBusObject()";
        Status status = bus.registerBusObject(mSimpleService, Constants.SERVICE_PATH);
        if (status == Status.OK) {
            step = "BusAttachment.connect()";
            status = bus.connect();
        }
        if (status == Status.OK) {
            step = "BusAttachment.bindSessionPort()";
            status = bus.bindSessionPort(new Mutable.ShortValue(Constants.CONTACT_PORT), new SessionOpts(), new SessionPortListener() {
                @Override
                public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
                    // Only joins on the game's contact port are accepted.
                    return sessionPort == Constants.CONTACT_PORT;
                }

                @Override
                public void sessionJoined(short sessionPort, int id, String joiner) {
                    Log.i(TAG, "sessionJoined(" + id + ", " + joiner + ")");
                    // Each joiner gets an emitter bound to its own session with global broadcast
                    // off, so a signal reaches only that session. The lock keeps this from
                    // clashing with send or LeaveServer while they walk the list.
                    synchronized (mPlayers) {
                        mEmitters.add(new MySignalEmmitter(new SignalEmitter(mSimpleService, id, SignalEmitter.GlobalBroadcast.Off), id));
                    }
                }
            });
        }
        if (status == Status.OK) {
            step = "BusAttachment.requestName()";
            // With DO_NOT_QUEUE the request is not queued behind another owner of the name, so a
            // name that is already held ends the start with an error.
            status = bus.requestName(Constants.SERVICE_NAME, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
        }
        if (status == Status.OK) {
            step = "BusAttachment.advertiseName()";
            status = bus.advertiseName(Constants.SERVICE_NAME, SessionOpts.TRANSPORT_ANY);
        }
        Log.i(TAG, step + ": " + status);
        if (status != Status.OK) {
            // mBus is cleared before release so isRunning turns false, and the listener hears
            // which step failed.
            mBus = null;
            bus.release();
            mListener.updateStatus(ServerStatus.SERVER_ERRORED, step + ": " + status);
            return;
        }
        mListener.updateStatus(ServerStatus.SERVER_RUNNING, "");
    }

    /** Withdraws the game from the bus; its players lose their sessions. */
    public void stop() {
        // Taking and clearing mBus first makes a second stop, or a stop without a start, return at
        // once.
        BusAttachment bus = mBus;
        if (bus == null) {
            return;
        }
        mBus = null;
        bus.cancelAdvertiseName(Constants.SERVICE_NAME, SessionOpts.TRANSPORT_ANY);
        bus.releaseName(Constants.SERVICE_NAME);
        bus.unbindSessionPort(Constants.CONTACT_PORT);
        bus.unregisterBusObject(mSimpleService);
        bus.disconnect();
        bus.release();
        // The roster and emitters belonged to the withdrawn sessions, so they go, and any round in
        // progress ends without results.
        synchronized (mPlayers) {
            mPlayers.clear();
            mEmitters.clear();
            mIsGameOn = false;
        }
        mListener.updateStatus(ServerStatus.SERVER_STOPPED, "");
    }

    /**
     * Callers hold the mPlayers lock. Returns the first entry with that id, or null when none
     * matches.
     */
    private ClientDetails findPlayer(String uniqueId) {
        for (ClientDetails c : mPlayers) {
            if (c.mUniqueId.equals(uniqueId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Each entry is in ClientDetails.toString() form, in the list's order.
     */
    private static String[] toStrings(ArrayList<ClientDetails> players) {
        String[] strings = new String[players.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = players.get(i).toString();
        }
        return strings;
    }

    /** Sends a signal into every joined session; a session that is gone is skipped. */
    private void send(int signal, long time, String[] players) {
        // Callers hold the mPlayers lock. A BusException on one session is logged, and the loop
        // goes on to the remaining sessions.
        for (MySignalEmmitter emitter : mEmitters) {
            try {
                SimpleInterface signals = emitter.signalEmitter.getInterface(SimpleInterface.class);
                if (signal == START_GAME) {
                    signals.StartGame(time, players);
                } else if (signal == GAME_OVER) {
                    signals.GameOver(players);
                } else {
                    signals.UpdatePlayersList(time, players);
                }
            } catch (BusException e) {
                Log.w(TAG, "session " + emitter.sessionId + ": " + e.getMessage());
            }
        }
    }

    private void sendPlayers() {
        // The roster goes out stamped with the host's current time.
        send(UPDATE_PLAYERS_LIST, TimeUtils.millis(), toStrings(mPlayers));
    }

    /**
     * Every player gets the given ready state, is alive again and has its alive time cleared.
     */
    private void resetPlayers(ReadyState readyState) {
        for (ClientDetails c : mPlayers) {
            c.mReadyState = readyState;
            c.mPlayerState = PlayerState.STATE_OK;
            c.mAliveTime = 0;
        }
    }

    /**
     * A round ends when none of its players is alive, or one is left of a round begun with two or
     * more. Its players are ranked by ClientDetails' order and the first gains a point.
     */
    private void checkForGameOver() {
        // Outside a round, deaths and departures end nothing.
        if (!mIsGameOn) {
            return;
        }
        ArrayList<ClientDetails> inGame = new ArrayList<>();
        int alive = 0;
        for (ClientDetails c : mPlayers) {
            // Only players put into the round count, so a WAITING latecomer is neither ranked nor
            // counted alive.
            if (c.mReadyState == ReadyState.IN_GAME) {
                inGame.add(c);
                if (c.mPlayerState != PlayerState.STATE_DEAD) {
                    alive++;
                }
            }
        }
        // With three players at the start, the second death leaves alive at 1 and ends the round.
        // With one player at the start, alive at 1 lets the round go on, and only that player's
        // death, giving 0, ends it.
        if (alive == 0 || (alive == 1 && mPlayersAtStart >= 2)) {
            mIsGameOn = false;
            // The winner's score is raised before the list is sent, so the results already carry
            // the new point.
            Collections.sort(inGame);
            // If every player in the round has left, nobody scores and an empty result list goes
            // out.
            if (!inGame.isEmpty()) {
                inGame.get(0).mScore++;
            }
            send(GAME_OVER, 0, toStrings(inGame));
            // Every player, latecomers included, goes back to NOT_READY, and the lobby gets the
            // new roster.
            resetPlayers(ReadyState.NOT_READY);
            sendPlayers();
        }
    }

    class SimpleService implements SimpleInterface, BusObject {
        @Override
        public void GreetServer(String uniqueId, String name) {
            synchronized (mPlayers) {
                ClientDetails c = new ClientDetails(uniqueId, name);
                // A player is marked as hosting when its id matches the one start was given.
                c.mIsHosting = uniqueId.equals(mHostId);
                // A player who greets during a round waits for the next one.
                c.mReadyState = mIsGameOn ? ReadyState.WAITING : ReadyState.NOT_READY;
                mPlayers.add(c);
                sendPlayers();
            }
        }

        @Override
        public void UpdatePlayerReadyState(String uniqueId, String readyState) {
            synchronized (mPlayers) {
                ClientDetails c = findPlayer(uniqueId);
                if (c == null) {
                    return;
                }
                // An unknown state name makes valueOf throw before anything is changed.
                c.mReadyState = ReadyState.valueOf(readyState);
                // allReady starts true only when the roster is large enough, and it stays true
                // only if every player is READY. With a minimum of 2, Ann READY and Bob NOT_READY
                // give false, and only the roster is resent.
                boolean allReady = mPlayers.size() >= Constants.minPlayersBeforeStart;
                for (ClientDetails p : mPlayers) {
                    allReady &= p.mReadyState == ReadyState.READY;
                }
                // During a round, a ready-state change only updates the roster.
                if (mIsGameOn || !allReady) {
                    sendPlayers();
                    return;
                }
                mIsGameOn = true;
                mPlayersAtStart = mPlayers.size();
                resetPlayers(ReadyState.IN_GAME);
                // In place of a roster update, the StartGame signal carries the roster and a start
                // time that is multiPlayerGameStartTimeOffsetMillis ahead of the host's clock.
                send(START_GAME, TimeUtils.millis() + Constants.multiPlayerGameStartTimeOffsetMillis, toStrings(mPlayers));
            }
        }

        @Override
        public void PlayerDied(String uniqueId, long timeOfDeath) {
            synchronized (mPlayers) {
                ClientDetails c = findPlayer(uniqueId);
                if (c == null) {
                    return;
                }
                // The player's reported time is kept as its alive time. The roster goes out before
                // the check, so the death shows even when it ends the round.
                c.mPlayerState = PlayerState.STATE_DEAD;
                c.mAliveTime = timeOfDeath;
                sendPlayers();
                checkForGameOver();
            }
        }

        @Override
        public void LeaveServer(String uniqueId, int sessionId) {
            synchronized (mPlayers) {
                // For an unknown id, findPlayer returns null, and removing null leaves the roster
                // as it is.
                mPlayers.remove(findPlayer(uniqueId));
                // Walking backwards lets an entry be removed without skipping the one after it.
                for (int i = mEmitters.size() - 1; i >= 0; i--) {
                    if (mEmitters.get(i).sessionId == sessionId) {
                        mEmitters.remove(i);
                    }
                }
                sendPlayers();
                // A departure can end a round, just as a death can.
                checkForGameOver();
            }
        }

        /**
         * The bus object must implement the interface's signals too, but the host only sends them
         * through its emitters, so these bodies do nothing.
         */
        @Override
        public void StartGame(long startTime, String[] players) {
        }

        @Override
        public void GameOver(String[] players) {
        }

        @Override
        public void UpdatePlayersList(long time, String[] players) {
        }
    }
}
