/*
 * Each test builds players with the players helper, which hands entries to
 * Common.parsePlayerDetails with ranking on or off. An entry holds seven ':'-separated fields: id,
 * name, ready state, player state, alive time, hosting flag and score.
 */
package com.telvelix.backoff;

import com.telvelix.backoff.servicelayer.ClientDetails;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The rules that the multiplayer screens rest on: player lists, ranking, waiting, rounding. */
public class CommonTest {
    private static ArrayList<ClientDetails> players(boolean ranked, String... entries) {
        return Common.parsePlayerDetails(entries, ranked);
    }

    @Test
    public void aPlayerListReadsBackEveryField() {
        // The entry must come back unchanged from toString, with its states available in their
        // friendly form.
        String entry = "a:Ann:READY:STATE_DEAD:1500:true:2";
        ClientDetails ann = players(false, entry, "b:Bob:WAITING:STATE_OK:0:false:0").get(0);
        assertEquals(entry, ann.toString());
        assertEquals("Ready!", ann.getFriendlyReadyState());
        assertEquals("Dead!", ann.getFriendlyPlayerState());
    }

    @Test
    public void aMalformedPlayerListThrows() {
        // An unknown state name, a non-numeric time and too few fields each fail with their own
        // exception.
        assertThrows(IllegalArgumentException.class, () -> players(false, "a:Ann:SOON:STATE_OK:0:false:0"));
        assertThrows(NumberFormatException.class, () -> players(false, "a:Ann:READY:STATE_OK:soon:false:0"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> players(false, "a:Ann:READY"));
        // A name with ':' shifts every later field.
        assertThrows(IllegalArgumentException.class, () -> players(false, "a:A:nn:READY:STATE_OK:0:false:0"));
    }

    @Test
    public void theRankingPutsTheAliveFirstThenTheLongestLivedThenThoseNotPlaying() {
        // The alive player comes first, then the players who died in the round, ordered by falling
        // alive time, so 3000 comes before 1000. The WAITING player comes last, although its 2000
        // is larger.
        ArrayList<ClientDetails> ranked = players(true,
                "short:S:IN_GAME:STATE_DEAD:1000:false:0",
                "alive:A:IN_GAME:STATE_OK:0:false:0",
                "gone:G:WAITING:STATE_DEAD:2000:false:0",
                "long:L:IN_GAME:STATE_DEAD:3000:false:0");
        String[] ids = new String[ranked.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ranked.get(i).mUniqueId;
        }
        assertEquals("[alive, long, short, gone]", Arrays.toString(ids));
    }

    @Test
    public void aPlayerWaitsWhileOthersAreInGame() {
        Constants.uniquePlayerId = "me";
        assertFalse(Common.amIWaiting(players(false)));
        assertFalse(Common.amIWaiting(players(false, "me:Me:WAITING:STATE_OK:0:false:0", "b:B:READY:STATE_OK:0:false:0")));
        assertTrue(Common.amIWaiting(players(false, "me:Me:WAITING:STATE_OK:0:false:0", "b:B:IN_GAME:STATE_DEAD:10:false:0")));
        assertFalse(Common.amIWaiting(players(false, "b:B:IN_GAME:STATE_DEAD:10:false:0", "me:Me:IN_GAME:STATE_OK:0:false:0")));
    }

    @Test
    public void roundingKeepsTheExactBinaryValue() {
        // 2.675 is stored a little below itself in binary, so it rounds to 2.67; the zero delta
        // demands exact equality.
        assertEquals(2.67, Common.round(2.675, 2), 0);
        assertEquals(3.46, Common.round(3.456, 2), 0);
        assertThrows(IllegalArgumentException.class, () -> Common.round(1, -1));
    }
}
