/*
 * Network-layer operations: two slots each for status and game-over listeners, joining with a
 * ClientDetails, ready-state updates, giving up hosting, teardown, and reporting a player's death
 * time.
 */
package com.telvelix.backoff.servicelayer;

import com.telvelix.backoff.Constants;

public interface INetworking
{
    void setListener(INetworkingListener listener);

    void setListener2(INetworkingListener listener);

    void setGameListener(IGameListener listener);

    void setGameListener2(IGameListener listener);

    void multiplayerConnect(ClientDetails clientDetail);

    void updateReadyState(String uniqueId, Constants.ReadyState readyState);

    void retireAsHost();

    void destroyClientAndServer(String uniqueId);

    void iDied(String uniqueId, long diffTime);
}
