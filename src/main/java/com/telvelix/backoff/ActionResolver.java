/*
 * Platform hook through which the game asks for interstitial adverts to be loaded or shown.
 */
package com.telvelix.backoff;

public interface ActionResolver {
	public void showInterstital(boolean load, AdsListener adslistener);
	public void loadInterstital();
}
