/*
 * Runs a solo round in which the score is the time from the start until the base class's shake
 * check marks the player dead. Each frame, render calls update and then draw, and only GAME_READY
 * and GAME_RUNNING are handled, so the dead view is drawn within the running state. After death, a
 * touch either goes back to a newly built main menu or replays. Replay shows an interstitial
 * advert first, and reset restores this screen's fields from the advert callbacks.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

public class GameScreenSingleplayer extends GameScreenBase {

    OrthographicCamera guiCam;
    Vector3 touchPoint;
    private final GlyphLayout glyphLayout;
    private final Rectangle backButtonBounds;
    private final Rectangle againButtonBounds;

    public GameScreenSingleplayer(BackOffGame game)
    {
        this.game = game;

        guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        touchPoint = new Vector3();
        glyphLayout  = new GlyphLayout();
        // The round starts singlePlayerGameStartTimeMillis in the future, which leaves room for
        // the countdown handled by the base class.
        this.startTime = TimeUtils.millis() + Constants.singlePlayerGameStartTimeMillis;
        backButtonBounds = new Rectangle(0, 0, Assets.backButton_width + 5, Assets.backButton_height + 5);
        // Sits at y 85, above the back button, in the same place where presentDeadButtons draws
        // the "again" image.
        againButtonBounds = new Rectangle(160 - Assets.again_width / 2,
                85, Assets.again_width, Assets.again_height);
    }

    @Override
    public void render(float delta) {
        update(delta);
        draw();
    }

    public void update(float delta) {
        switch(state) {
            case GAME_READY:
                updateReady();
                break;
            case GAME_RUNNING:
                updateRunning();
                break;
        }
    }

    /**
     * Returns this same screen to a fresh countdown: a new future start time, the OK state,
     * cleared sound flags so the three countdown cues play again, and the nearly flag turned off.
     */
    private void reset() {
        startingTexture = null;
        currentPlayerState =  Constants.PlayerState.STATE_OK;
        this.startTime = TimeUtils.millis() + Constants.singlePlayerGameStartTimeMillis;
        state = GameState.GAME_READY;

        soundPlayed_OnYourMarks = false;
        soundPlayed_GetSet = false;
        soundPlayed_Go = false;

        isInNearlyState = false;
    }

    private void updateRunning() {

        if(isInNearlyState &&
                TimeUtils.timeSinceMillis(nearlyStateEnterTime) >= nearlyStateCooldown)
        {
            isInNearlyState = false;//not nearly state now, but real time
        }

        // After death the state stays GAME_RUNNING, and this branch handles the two buttons that
        // presentDeadButtons draws.
        if(currentPlayerState == Constants.PlayerState.STATE_DEAD)
        {
            if (Gdx.input.justTouched()) {
                guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

                if(backButtonBounds.contains(touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.clickSound);
                    game.setScreen(new MainMenuScreen(game)); //create a brand new one, e.g. reset
                }
                else if(againButtonBounds.contains(touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.clickSound);

                    // Replay waits for the advert; reset runs when the advert closes, or when the
                    // resolver reports that no advert is showing.
                    game.actionResolver.showInterstital(true, new AdsListener() {
                        @Override
                        public void closedAdvert() {
                            reset();
                        }

                        @Override
                        public void isShowingAdvert(boolean isShowing) {
                            if(!isShowing) reset();
                        }
                    });
                }
            }
        }
        else
        {
            checkForShake();
        }
    }

    public void draw() {
        // Clears with the current clear colour before the full-screen background is drawn.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        guiCam.update();
        game.batcher.setProjectionMatrix(guiCam.combined);
        game.batcher.enableBlending();
        game.batcher.begin();

        game.batcher.draw(Assets.background,0, 0, Constants.screenWidth, Constants.screenHeight);

        switch (state) {
            case GAME_READY:
                presentReady();
                break;
            case GAME_RUNNING:
                presentRunning();
                break;
        }

        game.batcher.end();
    }

    private void presentRunning() {
        presentShakeIndicator();
        presentText();

        long now = TimeUtils.millis();

        if(now < endShowingStartTexture) {
            game.batcher.draw(startingTexture, 160 - startingTexture_Width / 2, 240 - startingTexture_Height / 2,
                    startingTexture_Width, startingTexture_Height);
        }

        // The buttons are drawn last so they sit above the face and the text.
        presentDeadButtons();
    }

    private void presentDeadButtons() {
        if(currentPlayerState == Constants.PlayerState.STATE_DEAD) {

            game.batcher.draw(Assets.backButton, 5, 5, Assets.backButton_width, Assets.backButton_height);

            game.batcher.draw(Assets.again, 160 - Assets.again_width / 2,
                    85, Assets.again_width, Assets.again_height);
        }
    }

    private void presentText() {
        if(isInNearlyState)
        {
            Common.writeText(Assets.fontlarge, glyphLayout, game.batcher, "Woah!", true, true,
                    0,0,0,-40, Color.BLACK);
        }
        else {
            switch (currentPlayerState) {
                case STATE_NEARLY:
                    Common.writeText(Assets.fontlarge, glyphLayout, game.batcher, "Woah!", true, true,
                            0,0,0,-40, Color.BLACK);
                    break;
                case STATE_DEAD:
                    // The score is deadTime minus startTime in milliseconds, shown in seconds to
                    // two places; for example, 8250 ms shows as 8.25.
                    long timediff = deadTime - startTime;
                    double timediffInSeconds = (timediff) / 1000.0;
                    double timeInSeconds = Common.round(timediffInSeconds, 2);

                    // The number, the "seconds" label and "Game Over!" are placed at 225, 170 and
                    // 155, each shifted by the screen offset.
                    Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "" + timeInSeconds, true, true,
                            0,0,0,225 - Constants.getScreenYOffset(), Color.BLACK);

                    Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "seconds", true, true,
                            0,0,0, 170 - Constants.getScreenYOffset(),Color.BLACK);

                    Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Game Over!", true, true,
                            0,0,0,155 - Constants.getScreenYOffset(), Color.RED);
                    break;
            }
        }
    }

    private void presentShakeIndicator() {

        if(isInNearlyState)
        {
            currentTexture =  Assets.smiley_sick;
        }
        else {
            switch (currentPlayerState) {
                case STATE_OK:
                    currentTexture = Assets.smiley_happy;
                    break;
                case STATE_NEARLY:
                    currentTexture = Assets.smiley_sick;
                    break;
                case STATE_DEAD:
                    currentTexture = Assets.smiley_angry;

                    break;
            }
        }

        game.batcher.draw(currentTexture, 160 - Assets.smiley_width / 2, 240 - Assets.smiley_height / 2,
                Assets.smiley_width, Assets.smiley_height);
    }
}
