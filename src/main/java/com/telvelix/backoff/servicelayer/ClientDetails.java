/*
 * Holds one networked player's identity, readiness, alive or dead state, survival time, host flag
 * and score in public mutable fields that are updated in place. The two label methods turn the
 * enum states into display text, toString joins every field with colons, and compareTo ranks
 * players so that an ascending sort puts the round's winner first.
 */
package com.telvelix.backoff.servicelayer;

import com.telvelix.backoff.Constants;

public class ClientDetails implements Comparable<ClientDetails>
{
    public final String mUniqueId;
    public final String mPlayerDetail;
    public Constants.ReadyState mReadyState = Constants.ReadyState.NOT_READY;
    public Constants.PlayerState mPlayerState = Constants.PlayerState.STATE_OK;
    /**
     * Time this player survived; compareTo treats zero as never having died, which ranks ahead of
     * anyone who did.
     */
    public long mAliveTime;
    public boolean mIsHosting = false;
    public int mScore = 0;

    public ClientDetails(final String uniqueId, final String playerDetail)
    {
        mUniqueId = uniqueId;
        mPlayerDetail = playerDetail;
    }

    public String getFriendlyPlayerState()
    {
        // Stays empty if the state matches no listed case; a null mPlayerState throws
        // NullPointerException at the switch.
        String playerState = "";
        switch (mPlayerState)
        {
            case STATE_OK:
                playerState = "Alive!";
                break;
            case STATE_NEARLY:
                playerState = "Close!";
                break;
            case STATE_DEAD:
                playerState = "Dead!";
                break;
        }

        return playerState;
    }

    public String getFriendlyReadyState()
    {
        String readyState = "";
        switch (mReadyState)
        {
            case READY:
                readyState = "Ready!";
                break;
            case WAITING:
                readyState = "Waiting";
                break;
            case NOT_READY:
                readyState = "Not Ready";
                break;
            case IN_GAME:
                readyState = "In Game";
                break;
        }

        return readyState;
    }

    public String toString()
    {
        // Fields are joined in a fixed order, so anything that splits this text depends on that
        // order.
        return mUniqueId + ":" + mPlayerDetail + ":" +
                mReadyState + ":" + mPlayerState + ":" +
                mAliveTime + ":" + mIsHosting + ":" + mScore;
    }

    @Override
    public int compareTo(ClientDetails o)
    {
        // A negative result puts this player ahead; e.g. both in game with times 5000 and 3000
        // gives diff -2000, so the 5000 player ranks first, and equal times also return -1.
        int compare = 1;
        final long otherAliveTime = o.mAliveTime;

        // Only players playing can be the winner
        if (mReadyState != Constants.ReadyState.IN_GAME)
        {
            compare = 1;
        }
        else if (o.mReadyState != Constants.ReadyState.IN_GAME)
        {
            compare = -1;
        }
        // Anyone who never died is the winner
        else if (otherAliveTime == 0)
        {
            compare = 1;
        }
        else if (mAliveTime == 0)
        {
            compare = -1;
        }
        // Who ever lived the longest is the winner
        else
        {
            // The one who is currently alive lost (right before he died)
            long diffResult = otherAliveTime - mAliveTime;
            if (diffResult <= 0)
            {
                compare = -1;
            }
        }

        return compare;
    }
}
