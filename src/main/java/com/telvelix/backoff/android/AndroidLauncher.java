/*
 * The Android start of the game. Its ActionResolver is a plain stand-in for the advert service,
 * which is not part of this project: no advert ever shows.
 */
package com.telvelix.backoff.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.telvelix.backoff.ActionResolver;
import com.telvelix.backoff.AdsListener;
import com.telvelix.backoff.BackOffGame;
import com.telvelix.backoff.android.alljoyn.AllJoynNetworking;

public class AndroidLauncher extends AndroidApplication implements ActionResolver {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = true;
        initialize(new BackOffGame(new AllJoynNetworking(this), this, false), config);
    }

    /** No advert shows, so a listener that was given hears that at once. */
    @Override
    public void showInterstital(boolean load, AdsListener adslistener) {
        if (adslistener != null) {
            adslistener.isShowingAdvert(false);
        }
    }

    @Override
    public void loadInterstital() {
    }
}
