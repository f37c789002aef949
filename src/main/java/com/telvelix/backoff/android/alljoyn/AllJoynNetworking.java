package com.telvelix.backoff.android.alljoyn;

import android.content.Context;

import com.telvelix.backoff.Constants;
import com.telvelix.backoff.Constants.ClientStatus;
import com.telvelix.backoff.Constants.ReadyState;
import com.telvelix.backoff.Constants.ServerStatus;
import com.telvelix.backoff.servicelayer.ClientDetails;
import com.telvelix.backoff.servicelayer.IGameListener;
import com.telvelix.backoff.servicelayer.INetworking;
import com.telvelix.backoff.servicelayer.INetworkingListener;

import java.util.ArrayList;

/**
 * The game's networking on the AllJoyn bus. This device's Client searches for a game and joins it;
 * when none is found, its Server hosts one, and the Client's search joins that. Statuses, player
 * lists and results go on to both listeners of each kind that the screens set.
 */
public class AllJoynNetworking implements INetworking, Client.ClientConnectionListener, Server.ServerListener {
    private final Client mClient;
    private final Server mServer;
    private INetworkingListener mListener;
    private INetworkingListener mListener2;
    private IGameListener mGameListener;
    private IGameListener mGameListener2;
    private ClientDetails mDetails;
    /** From multiplayerConnect to destroyClientAndServer: searching, hosting and joining go on. */
    private volatile boolean mIsWanted;
    /** From connect() to DISCONNECTED_CLIENT: the client has a handler thread of its own. */
    private volatile boolean mIsClientRunning;
    private volatile boolean mIsDisconnecting;
    private volatile boolean mIsRetiring;

    public AllJoynNetworking(Context context) {
        mClient = new Client(context, Constants.PACKAGE_NAME, this);
        mServer = new Server(Constants.PACKAGE_NAME, this);
    }

    @Override
    public void setListener(INetworkingListener listener) {
        mListener = listener;
    }

    @Override
    public void setListener2(INetworkingListener listener) {
        mListener2 = listener;
    }

    @Override
    public void setGameListener(IGameListener listener) {
        mGameListener = listener;
    }

    @Override
    public void setGameListener2(IGameListener listener) {
        mGameListener2 = listener;
    }

    /** While an earlier client is still leaving, the search starts once it has left. */
    @Override
    public void multiplayerConnect(ClientDetails clientDetail) {
        mDetails = clientDetail;
        mIsWanted = true;
        if (!mIsClientRunning) {
            connect(Constants.serverSearchTimeout);
        }
    }

    private void connect(int searchTimeout) {
        mIsClientRunning = true;
        mClient.connect(searchTimeout);
    }

    @Override
    public void updateReadyState(String uniqueId, ReadyState readyState) {
        mClient.updateReadyState(uniqueId, readyState);
    }

    /**
     * The client leaves and, once it has, the server stops and a new search begins. It lasts twice
     * as long as a guest's, so that a guest of this server hosts first and is joined.
     */
    @Override
    public void retireAsHost() {
        if (mServer.isRunning() && mIsClientRunning && !mIsDisconnecting) {
            mIsRetiring = true;
            mIsDisconnecting = true;
            mClient.onDestroy(mDetails.mUniqueId);
        }
    }

    /** The client leaves and, once it has, the server stops; nothing starts again. */
    @Override
    public void destroyClientAndServer(String uniqueId) {
        mIsWanted = false;
        if (mIsClientRunning && !mIsDisconnecting) {
            mIsDisconnecting = true;
            mClient.onDestroy(uniqueId);
        }
    }

    @Override
    public void iDied(String uniqueId, long diffTime) {
        mClient.playerDied(uniqueId, diffTime);
    }

    private ArrayList<INetworkingListener> listeners() {
        ArrayList<INetworkingListener> listeners = new ArrayList<>();
        if (mListener != null) {
            listeners.add(mListener);
        }
        if (mListener2 != null) {
            listeners.add(mListener2);
        }
        return listeners;
    }

    @Override
    public void updateStatus(ClientStatus status, String message) {
        for (INetworkingListener listener : listeners()) {
            listener.updateClientStatus(status, message);
        }
        boolean isSearching = mIsWanted && !mIsDisconnecting;
        switch (status) {
            case CONNECTED_TO_SERVER:
                mClient.sayHello(mDetails);
                break;
            case SERVER_NOT_FOUND:
                if (isSearching) {
                    mServer.start(mDetails.mUniqueId);
                }
                break;
            case LOST_CONNECTION:
                if (isSearching) {
                    mClient.reconnect(Constants.serverSearchTimeout);
                }
                break;
            case DISCONNECTED_CLIENT:
                // The old handler's looper has quit by now, so a new connect is safe.
                boolean isRetiring = mIsRetiring;
                mIsRetiring = false;
                mIsDisconnecting = false;
                mIsClientRunning = false;
                mServer.stop();
                if (mIsWanted) {
                    connect(isRetiring ? 2 * Constants.serverSearchTimeout : Constants.serverSearchTimeout);
                }
                break;
        }
    }

    @Override
    public void updateStatus(ServerStatus status, String message) {
        for (INetworkingListener listener : listeners()) {
            listener.updateServerStatus(status, message);
        }
    }

    @Override
    public void updatePlayerList(long time, String[] players) {
        for (INetworkingListener listener : listeners()) {
            listener.updateConnectedPlayersList(players);
        }
    }

    @Override
    public void startGame(long startTime, String[] players) {
        for (INetworkingListener listener : listeners()) {
            listener.startGame(startTime, players);
        }
    }

    @Override
    public void gameOver(String[] players) {
        for (IGameListener listener : new IGameListener[] {mGameListener, mGameListener2}) {
            if (listener != null) {
                listener.gameOver(players);
            }
        }
    }
}
