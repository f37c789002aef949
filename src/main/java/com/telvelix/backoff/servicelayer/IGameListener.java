package com.telvelix.backoff.servicelayer;

public interface IGameListener
{
    /**
     * Receives the round's players as strings, in ranked order, once the game ends.
     */
    void gameOver(String[] players);
}
