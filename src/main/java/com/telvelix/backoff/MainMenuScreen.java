/*
 * Shows the title menu with single-player and multiplayer buttons and routes touches to them.
 * Single player opens a new solo game screen each time. Multiplayer first asks for a name through
 * the platform text dialog, then opens the helper screen held by the game object. Building the
 * menu sets a fresh random player id, and settings are saved when the app pauses.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.UUID;

public class MainMenuScreen extends ScreenAdapter {
    BackOffGame game;
    OrthographicCamera guiCam;
    Rectangle singlePlayerBounds;
    Rectangle multiPlayerBounds;
    Vector3 touchPoint;

    Rectangle soundBounds;

    public MainMenuScreen(BackOffGame game) {
        this.game = game;
        guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        // The hit areas match the button images drawn at y 100, one flush left and one flush
        // right.
        singlePlayerBounds = new Rectangle(0, 100, Assets.singlePlayer_width, Assets.singlePlayer_height);
        multiPlayerBounds = new Rectangle(Constants.screenWidth - Assets.multiPlayer_width, 100,
                Assets.multiPlayer_width, Assets.multiPlayer_height);
        touchPoint = new Vector3();

        // Replaces the shared player id, which the multiplayer screens compare against, each time
        // a menu is built.
        Constants.uniquePlayerId = UUID.randomUUID().toString();
    }

    public void update() {
        if (Gdx.input.justTouched()) {
            guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));

            if(multiPlayerBounds.contains(touchPoint.x, touchPoint.y))
            {
                Assets.playSound(Assets.clickSound);

                //get player name, do this first
                Input.TextInputListener listener = new Input.TextInputListener() {
                    @Override
                    public void input(String myName) {

                        //keep only letters and digits
                        myName = myName.replaceAll("[^a-zA-Z0-9]+", "");

                        // The default name is applied after filtering, so input made only of other
                        // characters gets it too.
                        if(myName.equals(""))
                            myName = "Player";

                        // Names longer than ten characters keep only their first ten; for example,
                        // "Alexanderson1" becomes "Alexanders".
                        if(myName.length() > 10) myName = myName.substring(0, 10);

                        Constants.mName = myName;

                        Assets.playSound(Assets.clickSound);
                        game.setScreen(game.multiplayerHelperScreen);
                    }

                    @Override
                    public void canceled() {

                    }
                };
                // The dialog opens with the current name as its text and "My Name" as the hint.
                Gdx.input.getTextInput(listener, "What is your name?", Constants.mName ,"My Name");
            }

            if(singlePlayerBounds.contains(touchPoint.x, touchPoint.y))
            {
                Assets.playSound(Assets.clickSound);
                // A new screen each time gives a fresh countdown and state.
                game.setScreen(new GameScreenSingleplayer(game));
            }
        }
    }

    public void draw() {
        GL20 gl = Gdx.gl;
        // Clears to opaque green before the background is drawn.
        gl.glClearColor(0, 1, 0, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        guiCam.update();
        game.batcher.setProjectionMatrix(guiCam.combined);
        // The background is drawn with blending off, then blending is turned back on in a second
        // batch for the logo, buttons and line.
        game.batcher.disableBlending();
        game.batcher.begin();
        game.batcher.draw(Assets.background, 0, 0, Constants.screenWidth, Constants.screenHeight);
        game.batcher.end();

        game.batcher.enableBlending();
        game.batcher.begin();

        game.batcher.draw(Assets.logo, 160 - Assets.logo_width / 2, 285 - Constants.getScreenYOffset(),
                Assets.logo_width, Assets.logo_height);

        game.batcher.draw(Assets.singlePlayer, 0, 100, Assets.singlePlayer_width, Assets.singlePlayer_height);
        game.batcher.draw(Assets.multiPlayer, Constants.screenWidth - Assets.multiPlayer_width, 100,
                Assets.multiPlayer_width, Assets.multiPlayer_height);

        game.batcher.draw(Assets.line, 160, 90, Assets.line_width, Assets.line_height);

        game.batcher.end();
    }

    @Override
    public void render(float delta) {
        update();
        draw();
    }

    @Override
    public void pause() {
        Settings.save();
    }
}
