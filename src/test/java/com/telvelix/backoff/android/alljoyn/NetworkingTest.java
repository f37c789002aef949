/*
 * Runs several AllJoynNetworking phones in one process and checks the roster each receives as the
 * first to search becomes host and later ones join, as rounds start and end, and as hosts leave or
 * retire. Before each test Ann hosts alone and Bob joins her, both seeing the same two-entry
 * roster; after it every phone still present leaves.
 */
package com.telvelix.backoff.android.alljoyn;

import com.telvelix.backoff.Constants;
import com.telvelix.backoff.Constants.ClientStatus;
import com.telvelix.backoff.Constants.ReadyState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telvelix.backoff.android.alljoyn.OtherPhone.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Two or three phones in one process, each an AllJoynNetworking, meeting on the bus. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {
    /**
     * Roster entries in OtherPhone's id:name:ready:state:time:hosting:score form; Ann is the host,
     * so only her hosting field is true.
     */
    private static final String ANN = "a:Ann:NOT_READY:STATE_OK:0:true:0";
    private static final String BOB = "b:Bob:NOT_READY:STATE_OK:0:false:0";
    private OtherPhone ann;
    private OtherPhone bob;
    private OtherPhone cid;

    @Before
    public void twoPhones() throws InterruptedException {
        Constants.serverSearchTimeout = 300;
        // Rounds start a second after the last player is ready, which the start-time bounds
        // checked in the round test rely on.
        Constants.multiPlayerGameStartTimeOffsetMillis = 1000;
        ann = new OtherPhone("a", "Ann");
        await(() -> ann.hosting && ann.roster().equals("[" + ANN + "]"));
        bob = new OtherPhone("b", "Bob");
        await(() -> ann.roster().equals("[" + ANN + ", " + BOB + "]") && bob.roster().equals(ann.roster()));
    }

    @After
    public void leave() throws InterruptedException {
        for (OtherPhone phone : new OtherPhone[] {ann, bob, cid}) {
            if (phone != null) {
                phone.leave();
            }
        }
        // Lets the phones' departures settle before the next test builds its own phones.
        Thread.sleep(1000);
    }

    @Test
    public void theFirstHostsAndTheSecondJoinsAsGuest() {
        assertFalse(bob.hosting);
        assertTrue(bob.statuses.contains(ClientStatus.CONNECTED_TO_SERVER));
        assertFalse(bob.statuses.contains(ClientStatus.SERVER_NOT_FOUND));
    }

    @Test
    public void aRoundStartsWhenAllAreReadyAndEndsRankedForAll() throws InterruptedException {
        long now = System.currentTimeMillis();
        ann.net.updateReadyState("a", ReadyState.READY);
        await(() -> ann.roster().contains("a:Ann:READY"));
        // One ready player out of two must not start the round.
        assertEquals(0, ann.startTime);
        bob.net.updateReadyState("b", ReadyState.READY);
        await(() -> ann.startTime > 0 && bob.startTime == ann.startTime);
        // The start time is the one-second offset past some moment between the test's start and
        // now.
        assertTrue(ann.startTime >= now + 1000 && ann.startTime <= System.currentTimeMillis() + 1000);
        assertEquals("[a:Ann:IN_GAME:STATE_OK:0:true:0, b:Bob:IN_GAME:STATE_OK:0:false:0]", bob.roster());

        cid = new OtherPhone("c", "Cid");
        // A phone that joins mid-round is listed as WAITING rather than taking part.
        await(() -> cid.roster().contains("c:Cid:WAITING"));

        ann.net.iDied("a", 1500);
        await(() -> ann.results != null && bob.results != null);
        // Ann died at 1500, so Bob, still alive, ranks first and scores 1; the next roster resets
        // everyone to NOT_READY, keeps Bob's score and admits Cid.
        String[] ranked = {"b:Bob:IN_GAME:STATE_OK:0:false:1", "a:Ann:IN_GAME:STATE_DEAD:1500:true:0"};
        assertArrayEquals(ranked, ann.results);
        assertArrayEquals(ranked, bob.results);
        await(() -> cid.roster().equals("[" + ANN + ", b:Bob:NOT_READY:STATE_OK:0:false:1, c:Cid:NOT_READY:STATE_OK:0:false:0]"));
        assertEquals(cid.roster(), ann.roster());
    }

    @Test
    public void aPlayerWhoLeavesARoundEndsItForTheOther() throws InterruptedException {
        ann.net.updateReadyState("a", ReadyState.READY);
        bob.net.updateReadyState("b", ReadyState.READY);
        await(() -> ann.startTime > 0);
        bob.leave();
        // With Bob gone, Ann is left alone, takes the winner's point and is back to NOT_READY.
        await(() -> ann.results != null && ann.roster().equals("[a:Ann:NOT_READY:STATE_OK:0:true:1]"));
        assertArrayEquals(new String[] {"a:Ann:IN_GAME:STATE_OK:0:true:1"}, ann.results);
    }

    @Test
    public void aGuestWhoseHostLeavesSearchesAgainAndHosts() throws InterruptedException {
        ann.leave();
        await(() -> bob.hosting && bob.roster().equals("[b:Bob:NOT_READY:STATE_OK:0:true:0]"));
        assertTrue(bob.statuses.contains(ClientStatus.LOST_CONNECTION));
    }

    @Test
    public void aRetiredHostJoinsItsGuestWhoHostsInstead() throws InterruptedException {
        ann.net.retireAsHost();
        // After a retirement the roles swap: Bob hosts, and Ann, now a guest, sees the same two
        // players.
        await(() -> bob.hosting && !ann.hosting && ann.players.length == 2 && bob.roster().equals(ann.roster()));
        assertTrue(ann.roster().contains("b:Bob:NOT_READY:STATE_OK:0:true:0") && ann.roster().contains("a:Ann:NOT_READY:STATE_OK:0:false:0"));
    }
}
