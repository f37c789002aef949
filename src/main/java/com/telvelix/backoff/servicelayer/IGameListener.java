package com.telvelix.backoff.servicelayer;

public interface IGameListener
{
    /**
     * Receives the winners as strings once the game ends.
     */
    void gameOver(String[] winners);
}
