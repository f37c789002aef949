/*
 * Runs one networked round on top of the shake logic it shares with GameScreenBase. Each frame,
 * render calls update to read touches and advance the round, then draw to paint the view for the
 * current state. The networking layer changes the state from outside through two listeners set in
 * the constructor: a game-over message fills the ranked player list, and a lost or failed
 * connection switches to the error view. While the round runs, the player's death is sent to the
 * server once, with the time survived since the shared start time, and both end views lead back to
 * the multiplayer lobby held by the game object.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvelix.backoff.servicelayer.ClientDetails;
import com.telvelix.backoff.servicelayer.IGameListener;
import com.telvelix.backoff.servicelayer.INetworkingListener;

import java.util.ArrayList;
import java.util.Collections;

public class GameScreenMultiplayer extends GameScreenBase implements AdsListener {
    /**
     * Becomes true once the death has been sent, so updateRunning sends it a single time even
     * though it runs every frame while the player is dead.
     */
    private boolean isServerAwareOfState = false;
    /**
     * Ranked results filled by the game-over callback and read by presentGameOver; until results
     * arrive it is empty, so the results view draws no rows.
     */
    ArrayList<ClientDetails> mPlayers = new ArrayList<>();
    OrthographicCamera guiCam;
    Vector3 touchPoint;
    private final GlyphLayout glyphLayout;
    private final Rectangle backButtonBounds;
    private final Rectangle againButtonBounds;

    /**
     * gameStartTime is the start time agreed over the network; the base class uses it for the
     * countdown, and updateRunning uses it to measure survival time when reporting a death.
     */
    public GameScreenMultiplayer(BackOffGame game, long gameStartTime)
    {
        this.game = game;
        this.startTime = gameStartTime;

        guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        touchPoint = new Vector3();
        glyphLayout  = new GlyphLayout();

        // These callbacks only replace mPlayers and set state, and the next render frame picks up
        // the change.
        this.game.networking.setGameListener2(new IGameListener() {
            @Override
            public void gameOver(String[] players) {
                try {
                    // After sorting, index 0 is treated as the winner when the results are drawn.
                    mPlayers = Common.parsePlayerDetails(players, true);
                    Collections.sort(mPlayers);
                    state = GameState.GAME_OVER;

                    // The winner sound plays only if this player is still in the OK state when
                    // results arrive; a player in the NEARLY or DEAD state hears nothing.
                    if(currentPlayerState == Constants.PlayerState.STATE_OK)
                    {
                        //assume if we did not go bang we won
                        Common.getRandomWinnerSound().play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A result that fails to parse still ends the round, so the screen does not
                    // stay in the running state; mPlayers keeps whatever it held before.
                    state = GameState.GAME_OVER;
                }
            }
        });

        this.game.networking.setListener2(new INetworkingListener() {
            @Override
            public void updateClientStatus(Constants.ClientStatus status, String errorMessage) {
                // Any of these four client statuses ends the round with the error view; every
                // other status leaves the state unchanged.
                switch (status) {
                    case LOST_CONNECTION:
                    case ERRORED:
                    case DISCONNECTED_CLIENT:
                    case SERVER_NOT_FOUND:
                        state = GameState.ERRORED;
                        break;
                }
            }

            @Override
            public void updateServerStatus(Constants.ServerStatus status, String errorMessage) {

            }

            @Override
            public void updateConnectedPlayersList(String[] playerNames) {

            }

            @Override
            public void startGame(long startTimeInMillis, String[] connectedPlayers) {

            }
        });
        // The hit area is 5 units larger than the back button, which is drawn at (5,5), so it
        // covers the button from the corner outward.
        backButtonBounds = new Rectangle(0, 0, Assets.backButton_width + 5, Assets.backButton_height + 5);
        // Matches the "again" image that presentGameOver draws at y 25, centred on x 160.
        againButtonBounds = new Rectangle(160 - Assets.again_width / 2,
                25, Assets.again_width, Assets.again_height);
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
            case GAME_OVER:
                updateGameOver();
            case ERRORED: //game over falls through so the back button area is handled too
                updateErrored();
                break;
        }
    }

    /**
     * Also reached from GAME_OVER through the fall-through in update, so the back-button corner
     * responds on the results view too, even though that view does not draw the button.
     */
    private void updateErrored() {
        if (Gdx.input.justTouched()) {
            // unproject turns the touch position in screen pixels, with y pointing down, into
            // camera coordinates so it can be tested against the layout rectangles.
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

            if(backButtonBounds.contains(touchPoint.x, touchPoint.y))
            {
                Assets.playSound(Assets.clickSound);
                game.setScreen(game.multiplayerLobby);
            }
        }
    }

    @Override
    public void hide()
    {
        super.hide();
    }

    private void updateGameOver() {
        if (Gdx.input.justTouched()) {
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

            if(againButtonBounds.contains(touchPoint.x, touchPoint.y))
            {
                Assets.playSound(Assets.clickSound);
                // "Again" returns to the same lobby instance rather than restarting here; a new
                // round has to come from the lobby.
                game.setScreen(game.multiplayerLobby);
            }
        }
    }

    private void updateRunning() {
        // The nearly flag set by the shake check stays up for nearlyStateCooldown milliseconds
        // after nearlyStateEnterTime and is cleared here once that time has passed.
        if(isInNearlyState &&
                TimeUtils.timeSinceMillis(nearlyStateEnterTime) >= nearlyStateCooldown)
        {
            isInNearlyState = false;//not nearly state now, but real time
        }

        if(currentPlayerState == Constants.PlayerState.STATE_DEAD)
        {
            if(!isServerAwareOfState)
            {
                // Sends the survival time as now minus the shared start, so dying at start + 12340
                // ms sends 12340.
                game.networking.iDied(Constants.uniquePlayerId, TimeUtils.millis() - startTime);
                isServerAwareOfState = true;
            }
        }
        else
        {
            // Shake checks stop after death, so the state that was reported cannot change.
            checkForShake();
        }
    }

    /**
     * There is no glClear here; the full-screen background drawn first covers the previous frame.
     */
    public void draw()
    {
        guiCam.update();
        game.batcher.setProjectionMatrix(guiCam.combined);
        game.batcher.enableBlending();
        game.batcher.begin();

        game.batcher.draw(Assets.background,0, 0, Constants.screenWidth, Constants.screenHeight);

        switch(state) {
            case GAME_READY:
                presentReady();
                break;
            case GAME_RUNNING:
                presentRunning();
                break;
            case GAME_OVER:
                presentGameOver();
                break;
            case ERRORED:
                presentErrored();
                break;
        }

        game.batcher.end();
    }

    private void presentErrored() {
        Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Game Over!", true, false,
                0, 0, 0, 150, Color.RED);
        Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Errored!", true, false,
                0, 0, 0, 300, Color.RED);

        game.batcher.draw(Assets.backButton, 5, 5, Assets.backButton_width, Assets.backButton_height);
    }

    private void presentRunning() {
        presentShakeIndicator();
        long now = TimeUtils.millis();

        // The countdown texture from the base class is drawn over the face until
        // endShowingStartTexture.
        if(now < endShowingStartTexture) {
            game.batcher.draw(startingTexture, 160 - startingTexture_Width / 2, 240 - startingTexture_Height / 2,
                    startingTexture_Width, startingTexture_Height);
        }
    }

    private void presentShakeIndicator() {
        // The nearly flag overrides the player state here and shows the larger "Woah!" text.
        if(isInNearlyState)
        {
            currentTexture =  Assets.smiley_sick;
            Common.writeText(Assets.fontlarge, glyphLayout, game.batcher, "Woah!", true, true,
                    0, 0, 0, -50, Color.BLACK);
        }
        else
        {
            switch(currentPlayerState)
            {
                case STATE_OK:
                    currentTexture = Assets.smiley_happy;
                    break;
                case STATE_NEARLY:
                    currentTexture =  Assets.smiley_sick;
                    Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Woah!", true, true,
                            0, 0, 0, -50, Color.BLACK);
                    break;
                case STATE_DEAD:
                    currentTexture = Assets.smiley_angry;
                    Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Game Over!", true, false,
                            0, 0, 0, 150, Color.RED);
                    break;
            }
        }

        game.batcher.draw(currentTexture, 160 - Assets.smiley_width / 2, 240 - Assets.smiley_height / 2,
                Assets.smiley_width, Assets.smiley_height);
    }

    private void presentGameOver() {

        // Draws the last face chosen while running, so the results view shows how this player
        // ended.
        game.batcher.draw(currentTexture, 160 - Assets.smiley_width / 2, 240 - Assets.smiley_height / 2,
                Assets.smiley_width, Assets.smiley_height);

        // The first row sits 220 units up, shifted by the screen offset, and each later row is 20
        // units lower.
        int nameStartoffset = 220 - Constants.getScreenYOffset();

        String gameovertext = "Game Over!";
        Color gameovercolor = Color.RED;

        for(int i = 0; i < mPlayers.size();i++)
        {
            ClientDetails p = mPlayers.get(i);

            // The heading becomes a green "Winner!" only when the first row after sorting carries
            // this device's id.
            if(i == 0) // first position
            {
                if(p.mUniqueId.equals(Constants.uniquePlayerId))
                {
                    gameovertext = "Winner!";
                    gameovercolor = Color.GREEN;
                }
            }

            // Alive time is in milliseconds; 12345 gives 12.345 seconds, which is then rounded to
            // two places for display.
            double aliveSeconds = p.mAliveTime/1000.0;
            double timeInSeconds = Common.round(aliveSeconds, 2);
            String time = "(" + timeInSeconds + " seconds)";

            // An alive time of zero is shown as "(ALIVE!)" instead of a number of seconds.
            if(p.mAliveTime == 0) {
                time = "(ALIVE!)";
            }

            Common.writeText(Assets.fontsmall, glyphLayout, game.batcher,
                    (i+1) + " - " + p.mPlayerDetail + " " + time, true, true,
                    0, 0, 0, nameStartoffset, Color.BLACK);
            nameStartoffset -= 20;
        }

        Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, gameovertext, true, false,
                0, 0, 0, 150, gameovercolor);

        game.batcher.draw(Assets.again, 160 - Assets.again_width / 2,
                25, Assets.again_width, Assets.again_height);
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    /**
     * The AdsListener callbacks do nothing on this screen.
     */
    @Override
    public void closedAdvert() {

    }

    @Override
    public void isShowingAdvert(boolean isShowing) {

    }
}
