/*
 * Static helpers for the screens. They parse colon-separated player strings into ClientDetails
 * lists and draw upper-case text that is wrapped and centred. They also round numbers, decide
 * whether this device must wait for a running game, and pick random effects from the sound pools
 * that Assets.load fills.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.telvelix.backoff.Constants.PlayerState;
import com.telvelix.backoff.Constants.ReadyState;
import com.telvelix.backoff.servicelayer.ClientDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Common {

    /**
     * Each string needs at least seven colon-separated fields in the order
     * id:name:readyState:playerState:aliveTime:hosting:score, so no field may contain a colon. A
     * short string throws ArrayIndexOutOfBoundsException. A bad enum name or number throws
     * IllegalArgumentException. A hosting value other than "true" (any case) becomes false.
     */
    public static ArrayList<ClientDetails> parsePlayerDetails(String[] playerStrings, boolean orderByAliveTime) {
        ArrayList<ClientDetails> players = new ArrayList<ClientDetails>();
        for (int i = 0; i < playerStrings.length; i++) {
            String[] pSplit = playerStrings[i].split(":");

            String id = pSplit[0];
            String name = pSplit[1];
            ReadyState readystate = ReadyState.valueOf(pSplit[2]);
            PlayerState playerstate = PlayerState.valueOf(pSplit[3]);
            long aliveTime = Long.parseLong(pSplit[4]);
            boolean isHosting = Boolean.parseBoolean(pSplit[5]);
            int score = Integer.parseInt(pSplit[6]);

            ClientDetails c = new ClientDetails(id, name);
            c.mAliveTime = aliveTime;
            c.mReadyState = readystate;
            c.mPlayerState = playerstate;
            c.mIsHosting = isHosting;
            c.mScore = score;

            players.add(c);
        }

        if (orderByAliveTime) {
            // Sorts by the ordering that ClientDetails defines for itself.
            Collections.sort(players);
        }

        return players;
    }

    /**
     * The text is measured once unwrapped, then laid out again wrapped to the smaller of that
     * width and the screen width, with each line centred.
     */
    public static void writeText(BitmapFont font, GlyphLayout glyphLayout, SpriteBatch batcher, String message, boolean centreHorizontal, boolean centreVertical, float x, float y, float xOffset, float yOffset, Color color) {
        String s = message.toUpperCase();
        boolean isOriginallyLargerThanScreen = false;
        glyphLayout.setText(font, s);
        if (glyphLayout.width > Constants.screenWidth) {
            isOriginallyLargerThanScreen = true;
        }
        glyphLayout.setText(font, s, color, Math.min(glyphLayout.width,Constants.screenWidth) , Align.center, true);
        // Text measuring 200 wide starts at x = 160 - 100 = 60. Text measuring 400 wide wraps to
        // lines no wider than 320 and starts at x = 0. If centring is off, or the layout is
        // exactly 320 wide, the caller's x is kept.
        if (centreHorizontal && (glyphLayout.width < Constants.screenWidth)) {
            if (isOriginallyLargerThanScreen) {
                x = 0;
            } else {
                x = (Constants.screenWidth/2) - (glyphLayout.width/2);
            }
        }
        // With centreVertical set, the given y is replaced by half the screen height minus half
        // the layout height, and yOffset is added in both cases.
        font.draw(batcher, glyphLayout, x + xOffset, (centreVertical ? (Constants.screenHeight/2) - glyphLayout.height/2 : y) + yOffset);
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before HALF_UP rounding, so round(1.25,
     * 1) gives 1.3 because 1.25 is exact in binary. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * True when another player is IN_GAME and this device's player is not. An empty list gives
     * false.
     */
    public static boolean amIWaiting(ArrayList<ClientDetails> players) {
        boolean atLeastOnePlayerInGame = false;
        for (int i = 0; i < players.size(); i++) {
            ClientDetails p = players.get(i);
            if (p.mReadyState == ReadyState.IN_GAME) {
                if (p.mUniqueId.equals(Constants.uniquePlayerId) && p.mReadyState == ReadyState.IN_GAME) {
                    // Finding this device's own entry IN_GAME wins over any other in-game players,
                    // wherever it sits in the list.
                    return false;
                }
                atLeastOnePlayerInGame = true;
            }
        }
        return atLeastOnePlayerInGame;
    }

    /**
     * Assets.load must have run first, otherwise the pool is null.
     */
    public static Sound getRandomNearlySound() {
        int n = randInt(0, Assets.soundEffectArrNearly.size()-1);
        return Assets.soundEffectArrNearly.get(n);
    }

    public static Sound getRandomGameOverSound() {
        int n = randInt(0, Assets.soundEffectArrGameOver.size()-1);
        return Assets.soundEffectArrGameOver.get(n);
    }

    public static Sound getRandomWinnerSound() {
        int n = randInt(0, Assets.soundEffectArrWinner.size()-1);
        return Assets.soundEffectArrWinner.get(n);
    }

    /**
     * Both bounds are inclusive, so randInt(0, 6) calls nextInt(7) and returns 0 to 6. If max is
     * below min, as with an empty pool, nextInt gets zero or less and throws
     * IllegalArgumentException.
     */
    private static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
