/*
 * Base for game screens, holding a start countdown and shake detection. The countdown needs
 * startTime set to the moment play begins and updateReady called while state is GAME_READY.
 * presentReady draws the current countdown image and needs the batch open. checkForShake turns
 * accelerometer readings into OK, NEARLY or DEAD, with matching vibration and sounds.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.TimeUtils;

public class GameScreenBase extends ScreenAdapter {
    public enum GameState {
        GAME_READY,
        GAME_RUNNING,
        GAME_OVER,
        ERRORED
    }

    public TextureRegion startingTexture;
    public int startingTexture_Width;
    public int startingTexture_Height;

    public Texture currentTexture;

    public BackOffGame game;
    /**
     * Epoch milliseconds from TimeUtils.millis at which the countdown reaches zero.
     */
    public long startTime;
    public long deadTime;
    public long endShowingStartTexture; // time until which the start texture is shown

    public boolean isInNearlyState = false;
    public long nearlyStateEnterTime;
    public Sound mPlayingSound;
    public Constants.PlayerState currentPlayerState = Constants.PlayerState.STATE_OK;
    public long nearlyStateCooldown = 500;

    public boolean soundPlayed_OnYourMarks = false;
    public boolean soundPlayed_GetSet = false;
    public boolean soundPlayed_Go = false;

    public GameState state = GameState.GAME_READY;

    public void checkForShake() {

        // update gforces
        float xGrav = Gdx.input.getAccelerometerX() / Constants.GRAVITY_EARTH;
        float yGrav = Gdx.input.getAccelerometerY() / Constants.GRAVITY_EARTH;
        float zGrav = Gdx.input.getAccelerometerZ() / Constants.GRAVITY_EARTH;

        // Only the x and y axes feed the magnitude, in g units. Readings of 9.8 on both give
        // sqrt(1 + 1), about 1.41, which is NEARLY because it is at least 1.25 but below 1.7.
        float gForce = (float) Math.sqrt(xGrav*xGrav + yGrav*yGrav);

        if (gForce >= Constants.shakeBoundNearly) {
            if (gForce >= Constants.shakeBoundDead) {
                // Every call that still reads 1.7 g or more vibrates and plays a game-over sound
                // again, and moves deadTime to that call.
                currentPlayerState = Constants.PlayerState.STATE_DEAD;
                Gdx.input.vibrate(1000);
                Common.getRandomGameOverSound().play();
                Gdx.app.log("gforce", gForce + " DEAD");
                if (isInNearlyState && mPlayingSound != null) {
                    mPlayingSound.stop();
                }
                isInNearlyState = false;
                deadTime = TimeUtils.millis();
            } else {
                currentPlayerState = Constants.PlayerState.STATE_NEARLY;
                // Vibration and sound fire only on entering the nearly state. In this method only
                // a DEAD reading clears isInNearlyState; an OK reading leaves it set.
                if (!isInNearlyState) {
                    nearlyStateEnterTime = TimeUtils.millis();
                    isInNearlyState = true;
                    // Starts at once, buzzes 50 ms, pauses 50 ms, buzzes 50 ms; -1 means no
                    // repeat.
                    Gdx.input.vibrate(new long[] {0, 50, 50, 50}, -1);
                    mPlayingSound = Common.getRandomNearlySound();
                    mPlayingSound.play();
                }
                Gdx.app.log("gforce", gForce + " NEARLY");
            }
        } else {
            currentPlayerState = Constants.PlayerState.STATE_OK;
        }
    }

    public void updateReady() {
        // count down to start display.
        long diff = startTime - TimeUtils.millis();

        if (diff>0) {
            if ((diff>1000) && (diff<2000)) {
                startingTexture = Assets.onYourMarks;
                startingTexture_Width = Assets.onYourMarks_width;
                startingTexture_Height = Assets.onYourMarks_height;
                // Each flag lets its beep play once. This class never resets the flags, so a
                // second countdown on the same object plays no beeps.
                if (!soundPlayed_OnYourMarks) {
                    Assets.playSound(Assets.beepLowSound);
                    soundPlayed_OnYourMarks = true;
                }
            } else if (diff<=1000) {
                startingTexture = Assets.getSet;
                startingTexture_Width = Assets.getSet_width;
                startingTexture_Height = Assets.getSet_height;
                if (!soundPlayed_GetSet) {
                    Assets.playSound(Assets.beepLowSound);
                    soundPlayed_GetSet = true;
                }
            }
        } else {
            startingTexture = Assets.logo;
            startingTexture_Width = Assets.logo_width;
            startingTexture_Height = Assets.logo_height;
            if (!soundPlayed_Go) {
                Assets.playSound(Assets.beepHighSound);
                soundPlayed_Go = true;
            }
            endShowingStartTexture = TimeUtils.millis() + 1500;
            state = GameState.GAME_RUNNING;
        }
    }

    public void presentReady() {
        if (startingTexture != null) {
            // Centres the image, raises it 25 units and lowers it by the ads offset, halving sizes
            // with integer division. The 250 by 144 logo lands at x = 160 - 125 = 35 and y = 240 -
            // 72 + 25 = 193, or 168 with ads.
            game.batcher.draw(startingTexture, Constants.screenWidth/2 - startingTexture_Width/2, (Constants.screenHeight/2 - startingTexture_Height/2 + 25) - Constants.getScreenYOffset(), startingTexture_Width, startingTexture_Height);
        }
    }
}
