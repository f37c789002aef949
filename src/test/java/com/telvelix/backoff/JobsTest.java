/*
 * Drives the launcher under Robolectric through Play's scripted lines and reads back the screen
 * texts and the events that HeadlessHost records. Before each test, the shared Constants timings
 * are shortened so that searches and start delays fit a test. After each test, the phone quits,
 * every OtherPhone leaves, the settings are reset and a short sleep follows. Tests that involve
 * another player wait for that phone's state through await, or for a drawn text through until.
 */
package com.telvelix.backoff;

import com.telvelix.backoff.Constants.ReadyState;
import com.telvelix.backoff.android.alljoyn.OtherPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.telvelix.backoff.android.alljoyn.OtherPhone.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each job of the game, played through AndroidLauncher as Play starts it. Where a job needs a
 * second player, an OtherPhone in the same process is that player.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * This is the same file in the home folder that the headless files use for external paths; the
     * game reads it at start and writes it on pause, as the last test shows.
     */
    private static final File SETTINGS = new File(System.getProperty("user.home"), Settings.file);
    private Play phone;
    private OtherPhone bob;
    private OtherPhone cid;

    @Before
    public void fewerWaits() {
        // Constants are static, so these shortened timings hold for every later test. The values
        // 1500 and 3800 match the "wait 1600" and "wait 3800" steps below.
        Constants.serverSearchTimeout = 300;
        Constants.singlePlayerGameStartTimeMillis = 1500;
        Constants.multiPlayerGameStartTimeOffsetMillis = 3800;
        // Clearing the events means each test sees only its own sounds and vibrations.
        HeadlessHost.events.clear();
    }

    @After
    public void quit() throws InterruptedException {
        phone.run("quit");
        for (OtherPhone other : new OtherPhone[] {bob, cid}) {
            if (other != null) {
                other.leave();
            }
        }
        // The settings file and soundEnabled are static state, so they are reset for the next
        // test, and the sleep gives the bus threads time to finish leaving.
        SETTINGS.delete();
        Settings.soundEnabled = true;
        Thread.sleep(1000);
    }

    private String start(String... lines) {
        phone = new Play().start();
        return phone.run(lines);
    }

    private String enterLobby(String name) {
        // Dismisses the disclaimer, queues the name for the prompt, opens multiplayer, where the
        // prompt takes that name, and taps on into the lobby.
        return start("tap 160 240", "type " + name, "tap 240 320", "tap 160 200");
    }

    private void bobHosts() throws InterruptedException {
        bob = new OtherPhone("b", "Bob");
        // Bob must be hosting alone before Ann searches; otherwise her search may find nothing and
        // she would host instead.
        await(() -> bob.hosting && bob.players.length == 1);
    }

    /** Bob hosts, Ann joins him, and both get ready: a round of two starts. */
    private void roundWithBob() throws InterruptedException {
        bobHosts();
        enterLobby("Ann");
        // (0)ANN means Ann is in the roster with no points yet. Once Bob is READY, Ann's tap makes
        // every player ready, and the host starts the round.
        phone.until("(0)ANN : NOT READY");
        bob.net.updateReadyState("b", ReadyState.READY);
        phone.until("(0)BOB : READY!");
        phone.run("tap 160 200");
    }

    @Test
    public void launchShowsTheDisclaimerAndATapOpensTheMenu() {
        phone = new Play().start();
        assertTrue(phone.screen(), phone.screen().startsWith("[DisclaimerScreen] DISCLAIMER"));
        assertEquals("[MainMenuScreen] ", phone.run("tap 160 240", "wait 50"));
    }

    @Test
    public void singlePlayerNearlyDeadAgainAndBack() {
        // The tap at 70 320 starts single play, and 1600 outlasts the shortened 1500 countdown.
        start("tap 160 240", "tap 70 320", "wait 1600");
        assertTrue(HeadlessHost.events.contains("sound beep_high.wav"));
        HeadlessHost.events.clear();
        // A tilt of 13 is a near miss: it gives a short vibration pattern and one of several voice
        // sounds.
        assertEquals("[GameScreenSingleplayer] WOAH!", phone.run("tilt 13 0 0"));
        String nearly = HeadlessHost.events.toString();
        assertTrue(nearly, nearly.matches("\\[vibrate \\[0, 50, 50, 50], sound (oi|goaway|stayaway|woah2?|grunt|backoff).wav]"));

        HeadlessHost.events.clear();
        // A tilt of 20 ends the run; after it, the phone lies flat again.
        String dead = phone.run("tilt 20 0 0", "tilt 0 0 9.8");
        assertTrue(dead, dead.matches("\\[GameScreenSingleplayer] [0-9.]+ \\| SECONDS \\| GAME OVER!"));
        assertEquals("[vibrate 1000, sound no.wav]", HeadlessHost.events.toString());

        HeadlessHost.events.clear();
        assertEquals("[GameScreenSingleplayer] ", phone.run("tap 160 370", "wait 1600"));
        // Again plays the click and then a fresh countdown of two low beeps and one high beep.
        assertEquals("[sound click.wav, sound beep_low.wav, sound beep_low.wav, sound beep_high.wav]", HeadlessHost.events.toString());
        assertTrue(phone.run("tilt 20 0 0", "tap 30 450").startsWith("[MainMenuScreen]"));
    }

    @Test
    public void theNamePromptKeepsLettersAndDigitsAndCancelStaysOnTheMenu() {
        // The first tap, with no name queued, cancels the prompt and stays on the menu. After
        // "type" alone, the helper screen opens with the name "Player".
        assertTrue(start("tap 160 240", "tap 240 320").startsWith("[MainMenuScreen]"));
        assertTrue(phone.run("type", "tap 240 320").startsWith("[MultiplayerHelperScreen] MAKE SURE YOU ARE CONNECTED"));
        assertEquals("Player", Constants.mName);
        assertTrue(phone.run("tap 30 450").startsWith("[MainMenuScreen]"));
        phone.run("type Bob the-Builder99!", "tap 240 320");
        // Only letters and digits are kept, and the result is cut to ten characters:
        // "BobtheBuilder99" becomes "BobtheBuil".
        assertEquals("BobtheBuil", Constants.mName);
    }

    @Test
    public void aLobbyThatFindsNoGameHostsAndATapTogglesReady() throws InterruptedException {
        enterLobby("Ann");
        // With nobody hosting, the shortened search ends empty and Ann's own server takes over.
        assertTrue(phone.until("TAP WHEN READY").contains("CONNECTED! | HOSTING"));
        assertTrue(phone.screen().contains("(0)ANN : NOT READY(HOST)"));
        bob = new OtherPhone("b", "Bob");
        phone.until("(0)BOB : NOT READY");
        phone.run("tap 160 200");
        // Each tap toggles Ann's ready state, and Bob's row stays after hers.
        assertTrue(phone.until("(0)ANN : READY!(HOST)").contains("(0)ANN : READY!(HOST) | (0)BOB : NOT READY"));
        phone.run("tap 160 200");
        assertTrue(phone.until("(0)ANN : NOT READY(HOST)").contains("(0)BOB : NOT READY"));
    }

    @Test
    public void aGuestSeesEveryRowAndWaitsWhileARoundIsOn() throws InterruptedException {
        bobHosts();
        // Bob is alone when he gets ready, so the round starts with one player, and Ann arrives
        // during it as WAITING.
        bob.net.updateReadyState("b", ReadyState.READY);
        await(() -> bob.startTime > 0);
        enterLobby("Ann");
        String lobby = phone.until("BOB : ALIVE!");
        assertTrue(lobby, lobby.contains("GUEST | BOB : ALIVE! | ANN : WAITING"));
        // Bob was the round's only player, so his death leaves nobody alive. The round ends, he
        // scores, and every player goes back to NOT READY.
        bob.net.iDied("b", 900);
        lobby = phone.until("(1)BOB : NOT READY(HOST)");
        assertTrue(lobby, lobby.contains("(0)ANN : NOT READY | TAP WHEN READY"));
        // Only a host has a retry button: a guest's tap in that corner toggles ready.
        phone.run("tap 290 450");
        assertTrue(phone.until("(0)ANN : READY!").contains("(0)ANN : READY!"));
    }

    @Test
    public void aRoundOfTwoEndsRankedForBothAndAgainReturnsToTheLobby() throws InterruptedException {
        roundWithBob();
        assertTrue(phone.until("STARTING...").contains("ANN : IN GAME"));
        phone.until("[GameScreenMultiplayer]");
        // The wait lets the start offset pass before Ann dies. Bob is still alive from a start of
        // two, so the round ends with him first, scoring one point.
        phone.run("wait 3800", "tilt 20 0 0", "tilt 0 0 9.8");
        String results = phone.until("BOB (ALIVE!)");
        assertTrue(results, results.matches(".*1 - BOB \\(ALIVE!\\) \\| 2 - ANN \\([0-9.]+ SECONDS\\) \\| GAME OVER!"));
        await(() -> bob.results != null);
        assertTrue(bob.results[0].equals("b:Bob:IN_GAME:STATE_OK:0:true:1") && bob.results[1].contains(":Ann:IN_GAME:STATE_DEAD:"));
        phone.run("tap 160 420");
        assertTrue(phone.until("TAP WHEN READY").contains("(1)BOB : NOT READY(HOST) | (0)ANN : NOT READY"));
    }

    @Test
    public void retryAsHostJoinsTheGuestWhoHostsInstead() throws InterruptedException {
        enterLobby("Ann");
        phone.until("HOSTING");
        bob = new OtherPhone("b", "Bob");
        phone.until("(0)BOB : NOT READY");
        // Ann, who is hosting, taps retry: her client leaves, her server stops and her next search
        // lasts twice as long. Bob, left without a host, hosts first, and Ann joins him.
        phone.run("tap 290 450");
        String lobby = phone.until("(0)BOB : NOT READY(HOST)");
        assertTrue(lobby, lobby.contains("GUEST") && lobby.contains("(0)ANN : NOT READY |"));
        await(() -> bob.hosting);
    }

    @Test
    public void backALostHostAndPausingLeaveTheGame() throws InterruptedException {
        roundWithBob();
        phone.until("[GameScreenMultiplayer]");
        bob.leave();
        // Losing the host ends Ann's round in an error.
        assertTrue(phone.until("ERRORED!").endsWith("GAME OVER! | ERRORED!"));
        assertTrue(phone.run("tap 30 450").startsWith("[MultiplayerLobby]"));
        // Back in the lobby, Ann finds no host and hosts again.
        assertTrue(phone.until("HOSTING").contains("(0)ANN : NOT READY(HOST)"));

        assertTrue(phone.run("tap 30 450").startsWith("[MainMenuScreen]"));
        cid = new OtherPhone("c", "Cid");
        // Cid must be hosting alone before Ann searches again.
        await(() -> cid.hosting && cid.roster().equals("[c:Cid:NOT_READY:STATE_OK:0:true:0]"));

        phone.run("type Ann", "tap 240 320", "tap 160 200");
        await(() -> cid.players.length == 2);
        // Pausing takes Ann out of Cid's game, and resuming leaves her on the menu.
        phone.run("pause");
        await(() -> cid.players.length == 1);
        assertTrue(phone.run("resume").startsWith("[MainMenuScreen]"));
    }

    @Test
    public void theSoundSettingIsReadAtStartAndSavedOnPause() throws Exception {
        // A saved "false" turns sound off at launch. The file is deleted after the start, so the
        // check below sees only what pause writes.
        Files.write(SETTINGS.toPath(), "false\n".getBytes());
        start("tap 160 240");
        SETTINGS.delete();
        phone.run("pause");
        assertEquals("false\n", new String(Files.readAllBytes(SETTINGS.toPath())));
        assertTrue(phone.run("resume", "tap 70 320").startsWith("[GameScreenSingleplayer]"));
        // With sound off, the tap that starts a game plays no click.
        assertFalse(HeadlessHost.events.contains("sound click.wav"));
    }
}
