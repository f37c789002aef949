/*
 * A libGDX screen that finds or hosts a multiplayer match and shows the lobby until the match
 * starts. The constructor registers networking callbacks that rewrite the shared fields
 * statusMessage, isConnected, isHosting, players, gameStartTime and isStartingGame, then starts
 * the connection. Each frame, render runs update and then draw. update either hands over to
 * GameScreenMultiplayer once the start time is near, or refreshes the waiting flags and handles
 * taps. Taps go to back, retry or a ready toggle. pause and dispose tear down the client and
 * server, and resume returns to the main menu.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.telvelix.backoff.Constants.ClientStatus;
import com.telvelix.backoff.Constants.ReadyState;
import com.telvelix.backoff.Constants.ServerStatus;
import com.telvelix.backoff.servicelayer.ClientDetails;
import com.telvelix.backoff.servicelayer.IGameListener;
import com.telvelix.backoff.servicelayer.INetworkingListener;

import java.util.ArrayList;

public class MultiplayerLobby extends ScreenAdapter {

    public ArrayList<ClientDetails> players;
    //Colours
    Color defaultColor = Color.BLACK;
    OrthographicCamera guiCam;
    Vector3 touchPoint;
    private boolean isStartingGame;
    private boolean isGameOnGoing;
    private boolean iAmWaiting;
    private boolean isResumingAfterShow;
    private long gameStartTime;
    private BackOffGame game;
    /**
     * Base distance from the top of the screen for every text row drawn in draw.
     */
    private int yOffset = 30;
    private String statusMessage = "finding game...";
    private Texture currentTexture;
    private final GlyphLayout glyphLayout;
    private final boolean isRetry;
    private final Rectangle backButtonBounds;
    private final Rectangle retryButtonBounds;
    private boolean isHosting;
    boolean isConnected = false;


    public MultiplayerLobby(BackOffGame game, boolean isRetry) {
        players = new ArrayList<>();
        this.game = game;
        this.guiCam = new OrthographicCamera(Constants.screenWidth, Constants.screenHeight);
        // Centering the camera on half the screen size puts world (0,0) at the bottom-left corner,
        // so the button rectangles and draw positions below use screen-sized coordinates.
        guiCam.position.set(Constants.screenWidth / 2, Constants.screenHeight / 2, 0);
        touchPoint = new Vector3();
        glyphLayout = new GlyphLayout();
        this.isRetry = isRetry;

        if (isRetry) {
            players = new ArrayList<>();
        }

        // The bounds are 10 larger than the button, which is drawn at (5,5), giving a 5-unit tap
        // margin on each side. The retry bounds end exactly at the right edge for the same reason.
        backButtonBounds = new Rectangle(0, 0, Assets.backButton_width + 10, Assets.backButton_height + 10);
        retryButtonBounds = new Rectangle(Constants.screenWidth - 10 - Assets.retryButton_width, 0, Assets.retryButton_width + 10, Assets.retryButton_height + 10);

        // Every status that means the connection is gone clears the players list and isConnected,
        // so the player rows and the HOSTING/GUEST label disappear until a new list arrives.
        this.game.networking.setListener(new INetworkingListener() {

            @Override
            public void updateClientStatus(ClientStatus status, String details) {
                switch (status) {
                    case SEARCHING_FOR_SERVER:
                        statusMessage = "searching for server...";
                        break;
                    case FOUND_SERVER:
                        statusMessage = "found a server!";
                        break;
                    case CONNECTING_TO_SERVER:
                        statusMessage = "connecting to server...";
                        break;
                    case CONNECTED_TO_SERVER:
                        statusMessage = "connected!";
                        isConnected = true;
                        break;
                    case LOST_CONNECTION:
                        statusMessage = "lost connection to server, starting search again...";
                        players = new ArrayList<>();
                        isConnected = false;
                        break;
                    case ERRORED:
                        statusMessage = "client error, please go back and try again";
                        players = new ArrayList<>();
                        isConnected = false;
                        break;
                    case CONNECTION_ERROR:
                        statusMessage = "connection error, please go back and try again";
                        players = new ArrayList<>();
                        isConnected = false;
                        break;
                    case DISCONNECTING_CLIENT:
                        statusMessage = "disconnecting...";
                        break;
                    // Unlike the error cases, players is kept here while hosting is attempted.
                    case SERVER_NOT_FOUND:
                        statusMessage = "no server found, creating our own...";
                        isConnected = false;
                        break;
                }
            }

            @Override
            public void updateServerStatus(ServerStatus status, String message) {
                switch (status) {

                    case SERVER_STOPPED:
                        statusMessage = "stopped server, restarting search...";
                        isHosting = false;
                        players = new ArrayList<>();
                        isConnected = false;
                        break;
                    case SERVER_INSTANTIATING:
                        statusMessage = "instantiating server...";
                        isHosting = false;
                        break;
                    case SERVER_ERRORED:
                        statusMessage = "server error, please go back and try again";
                        players = new ArrayList<>();
                        isHosting = false;
                        isConnected = false;
                        break;
                    // isHosting set here can be overwritten in draw from this player's own entry
                    // in the list.
                    case SERVER_RUNNING:
                        statusMessage = "server running!";
                        isHosting = true;
                        break;
                }
            }

            @Override
            public void updateConnectedPlayersList(String[] users) {
                players = Common.parsePlayerDetails(users, false);
            }

            // Only records the start time and raises the flag; update performs the screen switch
            // on a later frame.
            @Override
            public void startGame(long gameStartTime, String[] users) {
                players = Common.parsePlayerDetails(users, false);
                MultiplayerLobby.this.gameStartTime = gameStartTime;
                isStartingGame = true;
            }
        });
        this.game.networking.setGameListener(new IGameListener() {
            @Override
            public void gameOver(String[] users) {
                try {
                    players = Common.parsePlayerDetails(users, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.game.networking.multiplayerConnect(new ClientDetails(Constants.uniquePlayerId, Constants.mName));
    }

    @Override
    public void dispose() {
        this.game.networking.destroyClientAndServer(Constants.uniquePlayerId);
    }

    @Override
    public void pause() {
        game.networking.destroyClientAndServer(Constants.uniquePlayerId);
    }

    @Override
    public void resume() {
        super.resume();
        game.setScreen(game.mainMenuScreen);
    }

    @Override
    public void show() {
        super.show();
        // Clearing the flag on each show stops a stale start request from immediately relaunching
        // a game when this screen is shown again.
        isStartingGame = false;
    }

    @Override
    public void render(float delta) {
        update(delta);
        draw();
    }

    public void update(float deltaTime) {
        if (isStartingGame) {
            iAmWaiting = false;
            // Switches once fewer than 3500 ms remain before the start time. Example: with the
            // start 5000 ms ahead, the lobby shows "Starting..." for about 1500 ms. If the start
            // time has already passed, the difference is negative and the switch is immediate.
            if ((gameStartTime - TimeUtils.millis()) < 3500L) {
                game.setScreen(new GameScreenMultiplayer(game, gameStartTime));
            }
        } else {
            // The result of Common.amIWaiting is kept in isGameOnGoing, which blocks ready
            // toggling and the "tap when ready" hint, and it is mirrored into iAmWaiting, which
            // changes how draw formats the player rows.
            isGameOnGoing = Common.amIWaiting(players);
            if (isGameOnGoing) {
                iAmWaiting = true;
            } else {
                iAmWaiting = false;
            }

            // Taps are only read when no start is pending, so the back and ready controls are
            // inert during the countdown.
            handleScreenTap();
        }
    }

    private void handleScreenTap() {
        if (Gdx.input.justTouched()) {
            if (!isStartingGame) {
                // unproject turns window coordinates, whose y grows downward, into camera
                // coordinates so they can be compared with the button rectangles.
                guiCam.unproject(touchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
                if (backButtonBounds.contains(touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.clickSound);
                    onBackPressed();
                } else if (isHosting && retryButtonBounds.contains(touchPoint.x, touchPoint.y)) {
                    Assets.playSound(Assets.clickSound);
                    game.networking.retireAsHost();
                } else {
                    // A tap anywhere outside the buttons toggles readiness, but only while no game
                    // is ongoing.
                    if (!isGameOnGoing) {
                        Assets.playSound(Assets.clickSound);
                        //figure out if the player wants to be ready or not
                        ReadyState myState = getReadyState();
                        ReadyState state;
                        // NOT_READY becomes READY. Any other state, including IN_GAME, becomes
                        // NOT_READY.
                        if (myState == ReadyState.NOT_READY) {
                            state = ReadyState.READY;
                        } else {
                            state = ReadyState.NOT_READY;
                        }
                        game.networking.updateReadyState(Constants.uniquePlayerId, state);
                    }
                }
            }
        }
    }

    /**
     * Linear search of the current list for this player's id. If the player is absent, for example
     * before the first list arrives, it returns NOT_READY, so the first tap asks for READY.
     */
    private ReadyState getReadyState() {

        for (int i = 0; i < players.size(); i++) {
            ClientDetails c = players.get(i);
            if (c.mUniqueId.equals(Constants.uniquePlayerId)) {
                return c.mReadyState;
            }
        }
        return ReadyState.NOT_READY;
    }


    private void onBackPressed() {
        // Networking is torn down before the screen changes, the same call used by pause and
        // dispose.
        game.networking.destroyClientAndServer(Constants.uniquePlayerId);
        game.setScreen(game.mainMenuScreen);
    }

    public void draw() {
        GL20 gl = Gdx.gl;
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        guiCam.update();

        game.batcher.setProjectionMatrix(guiCam.combined);
        game.batcher.enableBlending();
        game.batcher.begin();

        game.batcher.draw(Assets.background, 0, 0, Constants.screenWidth, Constants.screenHeight);

        // Rows are placed from the top: screenHeight minus yOffset, the row's own offset and
        // Constants.getScreenYOffset(). The status line is 30 below the top and the role label 42
        // further down.
        Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, statusMessage, true, false, 0, 0, 0, Constants.screenHeight - yOffset - Constants.getScreenYOffset(), defaultColor);

        // The HOSTING or GUEST label appears only after CONNECTED_TO_SERVER and disappears on any
        // disconnect or error status.
        if (isConnected) {
            if (isHosting) {
                Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "HOSTING", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 42 - Constants.getScreenYOffset(), Color.BLACK);
                Common.writeText(Assets.fontverysmall, glyphLayout, game.batcher, "there should only ever be one host. If there is more, one of you click back and try again", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 85 - Constants.getScreenYOffset(), Color.BLUE);
            } else {
                Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "GUEST", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 42 - Constants.getScreenYOffset(), Color.BLACK);
            }
        }

        int nameStartoffset = 120;
        for (int i = 0; i < players.size(); i++) {
            ClientDetails p = players.get(i);
            Color c;
            String text;
            if (p.mUniqueId.equals(Constants.uniquePlayerId)) {
                // Each frame, isHosting is refreshed from this player's own entry, so the retry
                // button and label follow the list sent by the network.
                isHosting = p.mIsHosting;
                // While waiting, this player's row is red and shows the ready state without a
                // score. Other rows are orange and show getFriendlyPlayerState instead.
                if (iAmWaiting) {
                    c = Color.RED;
                    text = p.mPlayerDetail + " : " + p.getFriendlyReadyState();
                } else {
                    c = Color.RED;
                    // Outside waiting, the colour encodes readiness: READY is green, IN_GAME is
                    // orange and anything else stays red. The score is shown in brackets before
                    // the name.
                    if (p.mReadyState == ReadyState.READY) {
                        c = Color.GREEN;
                    } else if (p.mReadyState == ReadyState.IN_GAME) {
                        c = Color.ORANGE;
                    }
                    text = "(" + p.mScore + ")" + p.mPlayerDetail + " : " + p.getFriendlyReadyState();
                    if (p.mIsHosting) {
                        text += "(HOST)";
                    }
                }
            } else {
                if (iAmWaiting) {
                    c = Color.ORANGE;
                    text = p.mPlayerDetail + " : " + p.getFriendlyPlayerState();
                } else {
                    c = Color.RED;
                    if (p.mReadyState == ReadyState.READY) {
                        c = Color.GREEN;
                    } else if (p.mReadyState == ReadyState.IN_GAME) {
                        c = Color.ORANGE;
                    }
                    text = "(" + p.mScore + ")" + p.mPlayerDetail + " : " + p.getFriendlyReadyState();
                    if (p.mIsHosting) {
                        text += "(HOST)";
                    }
                }
            }
            Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, text, true, false, 0, 0, 0, Constants.screenHeight - yOffset - nameStartoffset - Constants.getScreenYOffset(), c);
            // Rows are 25 apart, so the third player is drawn 120 + 2 * 25 = 170 below the base
            // offset.
            nameStartoffset += 25;
        }

        if (players.size() > 0) {
            if (!isGameOnGoing && !isStartingGame) {
                Common.writeText(Assets.fontsmall, glyphLayout, game.batcher, "tap when ready", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 300 - Constants.getScreenYOffset(), defaultColor);
                // For example, with minPlayersBeforeStart of 3 and two players listed, this shows
                // "waiting for 1 more player".
                if (players.size() < Constants.minPlayersBeforeStart) {
                    Common.writeText(Assets.fontverysmall, glyphLayout, game.batcher, "waiting for " + (Constants.minPlayersBeforeStart - players.size()) + " more player", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 325 - Constants.getScreenYOffset(), Color.RED);
                }
            }
        }
        // The buttons are hidden while starting, matching handleScreenTap, which is skipped in
        // that state. Only a host has the retry button.
        if (isStartingGame) {
            Common.writeText(Assets.fontmedium, glyphLayout, game.batcher, "Starting...", true, false, 0, 0, 0, Constants.screenHeight - yOffset - 300 - Constants.getScreenYOffset(), defaultColor);
        } else {
            game.batcher.draw(Assets.backButton, 5, 5, Assets.backButton_width, Assets.backButton_height);
            if (isHosting) {
                game.batcher.draw(Assets.retryButton, Constants.screenWidth - 5 - Assets.retryButton_width, 5, Assets.retryButton_width, Assets.retryButton_height);
            }
        }
        game.batcher.end();
    }
}
