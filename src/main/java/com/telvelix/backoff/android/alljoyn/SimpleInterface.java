package com.telvelix.backoff.android.alljoyn;

import com.telvelix.backoff.Constants;

import org.alljoyn.bus.BusException;
import org.alljoyn.bus.annotation.BusInterface;
import org.alljoyn.bus.annotation.BusMethod;
import org.alljoyn.bus.annotation.BusSignal;

/**
 * The game's bus interface: players call the methods on the host's object, and the host sends the
 * signals to every joined player. Player lists are entries in ClientDetails.toString()'s form.
 */
@BusInterface(name = Constants.INTERFACE_NAME)
public interface SimpleInterface {
    @BusMethod
    void GreetServer(String uniqueId, String name) throws BusException;

    @BusMethod
    void UpdatePlayerReadyState(String uniqueId, String readyState) throws BusException;

    @BusMethod
    void PlayerDied(String uniqueId, long timeOfDeath) throws BusException;

    @BusMethod
    void LeaveServer(String uniqueId, int sessionId) throws BusException;

    @BusSignal
    void StartGame(long startTime, String[] players) throws BusException;

    @BusSignal
    void GameOver(String[] players) throws BusException;

    @BusSignal
    void UpdatePlayersList(long time, String[] players) throws BusException;
}
