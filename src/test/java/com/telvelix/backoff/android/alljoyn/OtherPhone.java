/*
 * Wraps one AllJoynNetworking as a phone under test: construction sets this object as both of its
 * listeners and starts the multiplayer connect, after which the callbacks keep the latest status,
 * hosting flag, roster, start time and results in fields that tests poll with await.
 */
package com.telvelix.backoff.android.alljoyn;

import com.telvelix.backoff.Constants.ClientStatus;
import com.telvelix.backoff.Constants.ServerStatus;
import com.telvelix.backoff.servicelayer.ClientDetails;
import com.telvelix.backoff.servicelayer.IGameListener;
import com.telvelix.backoff.servicelayer.INetworkingListener;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: another phone on the network, an AllJoynNetworking that starts searching at once
 * and keeps what its listeners hear.
 */
public class OtherPhone implements INetworkingListener, IGameListener {
    public final AllJoynNetworking net = new AllJoynNetworking(RuntimeEnvironment.getApplication());
    public final String id;
    public final List<ClientStatus> statuses = new CopyOnWriteArrayList<>();
    /**
     * These fields are written by networking callbacks and read by the polling test thread, hence
     * volatile.
     */
    public volatile boolean hosting;
    public volatile String[] players = {};
    public volatile long startTime;
    /**
     * Stays null until a gameOver arrives.
     */
    public volatile String[] results;

    public OtherPhone(String id, String name) {
        this.id = id;
        net.setListener(this);
        net.setGameListener(this);
        net.multiplayerConnect(new ClientDetails(id, name));
    }

    /** The roster this phone was sent last, as "[id:name:ready:state:time:hosting:score, ...]". */
    public String roster() {
        return Arrays.toString(players);
    }

    public void leave() {
        net.destroyClientAndServer(id);
    }

    /** Waits at most ten seconds for the condition. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Re-checks after the loop so that a condition still false at the deadline fails the test
        // instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void updateClientStatus(ClientStatus clientStatus, String message) {
        statuses.add(clientStatus);
    }

    @Override
    public void updateServerStatus(ServerStatus serverStatus, String message) {
        // Any other server status, not only a stop, clears the flag.
        hosting = serverStatus == ServerStatus.SERVER_RUNNING;
    }

    @Override
    public void updateConnectedPlayersList(String[] connectedPlayers) {
        players = connectedPlayers;
    }

    @Override
    public void startGame(long gameStartTime, String[] players) {
        startTime = gameStartTime;
        // The start roster replaces the last one, so roster() shows the players as IN_GAME during
        // a round.
        this.players = players;
    }

    @Override
    public void gameOver(String[] players) {
        results = players;
    }
}
