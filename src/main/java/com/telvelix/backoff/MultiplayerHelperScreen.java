/*
 * Shows a reminder to join the same wifi network, with an animated modem, before multiplayer
 * starts. A touch in the back-button corner returns to the main menu. A touch anywhere else builds
 * a new lobby, stores it on the game object and shows it, so later screens that return to
 * game.multiplayerLobby reach that instance. An interstitial advert is requested when the screen
 * is shown, and settings are saved on pause.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.UUID;

public class MultiplayerHelperScreen extends ScreenAdapter {

    BackOffGame game;
    OrthographicCamera guiCam;
    Vector3 touchPoint;
    /**
     * Seconds gathered from render deltas, used to pick the frame of the looping modem animation.
     */
    float stateTime = 0;

    private final GlyphLayout glyphLayout;
    private final Rectangle backButtonBounds;

    public MultiplayerHelperScreen(BackOffGame game) {
        this.game = game;
        guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        touchPoint = new Vector3();
        glyphLayout  = new GlyphLayout();
        // Replaces the shared player id with a new random UUID each time this screen is built.
        Constants.uniquePlayerId = UUID.randomUUID().toString();
        backButtonBounds = new Rectangle(0, 0, Assets.backButton_width + 5, Assets.backButton_height + 5);
    }

    public void update(float deltaTime) {
        stateTime += deltaTime;

        if (Gdx.input.justTouched()) {
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

            if(backButtonBounds.contains(touchPoint.x, touchPoint.y)) {
                Assets.playSound(Assets.clickSound);

                game.setScreen(game.mainMenuScreen);
            }
            else {
                Assets.playSound(Assets.clickSound);
                // Each continue replaces the game's lobby with a new instance.
                game.multiplayerLobby = new MultiplayerLobby(game, false);
                game.setScreen(game.multiplayerLobby);
            }
        }
    }

    public void draw() {
        guiCam.update();
        game.batcher.setProjectionMatrix(guiCam.combined);
        game.batcher.disableBlending();
        game.batcher.begin();

        game.batcher.draw(Assets.background, 0, 0, Constants.screenWidth, Constants.screenHeight);

        game.batcher.end();

        game.batcher.enableBlending();
        game.batcher.begin();

        TextureRegion modemFrame = Assets.modemAnimation.getKeyFrame(stateTime, true);
        // The modem sits 35 units below the top edge, shifted down by the screen offset.
        game.batcher.draw(modemFrame, 160 - Assets.modem_width / 2,
                Constants.screenHeight - Assets.modem_height - 35 - Constants.getScreenYOffset(), Assets.modem_width, Assets.modem_height);

        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "make sure you are connected to the same wifi network as everyone else", false, false,
                0, 235 - Constants.getScreenYOffset(), 0, 0, Color.RED);

        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "tap to continue", true, false,
                0, 125, 0, 0, Color.BLACK);

        game.batcher.draw(Assets.backButton, 5, 5, Assets.backButton_width, Assets.backButton_height);
        game.batcher.end();
    }

    @Override
    public void show()
    {
        super.show();

        // No listener is passed, so this screen does not react when the advert closes.
        game.actionResolver.showInterstital(false, null);
    }

    @Override
    public void render(float delta) {
        update(delta);
        draw();
    }

    @Override
    public void pause() {
        Settings.save();
    }
}
