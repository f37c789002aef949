/*
 * First screen shown. It draws four lines of centred notice text on black and switches to the main
 * menu on any tap. Settings are saved if the app pauses while it is showing.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class DisclaimerScreen extends ScreenAdapter {
    BackOffGame game;
    OrthographicCamera guiCam;
    private final GlyphLayout glyphLayout;

    public DisclaimerScreen(BackOffGame game) {
        this.game = game;
        // A 320 by 480 camera centred on its midpoint maps world x 0 to 320 and y 0 to 480 onto
        // the display, which matches the screen size Common.writeText centres against.
        guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        glyphLayout = new GlyphLayout();
    }

    public void update (float deltaTime) {
        if(Gdx.input.justTouched()) {
            // mainMenuScreen is never null here, because BackOffGame.create builds it before
            // setting this screen.
            game.setScreen(game.mainMenuScreen);
        }
    }

    public void draw () {
        guiCam.update();
        game.batcher.setProjectionMatrix(guiCam.combined);
        game.batcher.enableBlending();
        game.batcher.begin();
        // Clearing after begin still works because SpriteBatch only sends its sprites to the GPU
        // on flush or end, which happens after the clear.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "DISCLAIMER", true, false, 0 , 380, 0, 0, Color.YELLOW);
        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "hold on tight to your phone during multiplayer sessions", true, false, 0 , 290, 0, 0, Color.WHITE);
        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "Or don't, it's your phone", true, false, 0 , 200, 0, 0, Color.WHITE);
        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "tap to continue", true, false, 0 , 110, 0, 0, Color.WHITE);

        game.batcher.end();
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
