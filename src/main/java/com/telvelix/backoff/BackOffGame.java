/*
 * Builds the shared SpriteBatch, loads settings and then assets, creates the disclaimer, main-menu
 * and multiplayer-helper screens, and starts on the disclaimer. Screens reach the batch, the
 * networking layer and the advert resolver through this object.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.telvelix.backoff.servicelayer.INetworking;

public class BackOffGame extends Game {
    SpriteBatch batcher;
    private DisclaimerScreen disclaimerScreen;
    public MainMenuScreen mainMenuScreen;
    public MultiplayerHelperScreen multiplayerHelperScreen;
    public MultiplayerLobby multiplayerLobby;
    INetworking networking;
    public final ActionResolver actionResolver;

    public BackOffGame(INetworking networking, ActionResolver actionResolver, boolean isUsingAds) {
        this.networking = networking;
        this.actionResolver = actionResolver;
        // Set before create runs, so Constants.getScreenYOffset already reflects ads when the
        // first screen draws.
        Constants.isUsingAds = isUsingAds;
    }

    @Override
    public void create() {
        batcher = new SpriteBatch();
        Settings.load();
        Assets.load();
        disclaimerScreen = new DisclaimerScreen(this);
        mainMenuScreen = new MainMenuScreen(this);
        multiplayerHelperScreen = new MultiplayerHelperScreen(this);
        setScreen(disclaimerScreen);
    }

    @Override
    public void render() {
        super.render();
    }

    @Override
    public void dispose() {
        // Networking is shut down for this device's id before the screens and the batch are
        // released.
        networking.destroyClientAndServer(Constants.uniquePlayerId);
        super.dispose();
        batcher.dispose();
    }
}
