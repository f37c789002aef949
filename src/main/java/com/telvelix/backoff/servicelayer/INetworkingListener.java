/*
 * Callbacks from the network layer: client and server status changes with a message, the current
 * connected-players list, and game start with a start time and its players.
 */
package com.telvelix.backoff.servicelayer;

import com.telvelix.backoff.Constants;

public interface INetworkingListener
{
    public void updateClientStatus(Constants.ClientStatus clientStatus, String message);

    public void updateServerStatus(Constants.ServerStatus serverStatus, String message);

    public void updateConnectedPlayersList(final String[] connectedPlayers);

    public void startGame(final long startTime, final String[] players);
}
