/*
 * Drives one Client on an otherwise empty bus through a failed search, a reconnect and its
 * teardown, recording each status it reports through the listener methods, then checks that a game
 * hosted afterwards never reaches it.
 */
package com.telvelix.backoff.android.alljoyn;

import com.telvelix.backoff.Constants;
import com.telvelix.backoff.Constants.ClientStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.telvelix.backoff.android.alljoyn.OtherPhone.await;
import static org.junit.Assert.assertFalse;

/** One Client alone on the bus, as AllJoynNetworking drives it. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest implements Client.ClientConnectionListener {
    /**
     * Written by status callbacks and polled by await, so it must tolerate reads while another
     * thread adds.
     */
    private final List<ClientStatus> statuses = new CopyOnWriteArrayList<>();

    @Test
    public void aClientThatFoundNoServerSearchesAgainThenLeavesTheBus() throws InterruptedException {
        // A short search timeout lets SERVER_NOT_FOUND arrive well inside await's ten seconds.
        Constants.serverSearchTimeout = 300;
        Client client = new Client(RuntimeEnvironment.getApplication(), Constants.PACKAGE_NAME, this);
        client.connect(100);
        await(() -> statuses.contains(ClientStatus.SERVER_NOT_FOUND));
        client.reconnect(100);
        client.onDestroy("a");
        await(() -> statuses.contains(ClientStatus.DISCONNECTED_CLIENT));

        // A game hosted after the client has left is not reported to it.
        OtherPhone host = new OtherPhone("b", "Bob");
        await(() -> host.hosting);
        // Gives the departed client time in which a FOUND_SERVER would have been reported before
        // the host withdraws.
        Thread.sleep(200);
        host.leave();
        await(() -> !host.hosting);
        assertFalse(statuses.contains(ClientStatus.FOUND_SERVER));
    }

    @Override
    public void updateStatus(ClientStatus status, String message) {
        statuses.add(status);
    }

    @Override
    public void updatePlayerList(long time, String[] players) {
    }

    @Override
    public void startGame(long startTime, String[] players) {
    }

    @Override
    public void gameOver(String[] players) {
    }
}
