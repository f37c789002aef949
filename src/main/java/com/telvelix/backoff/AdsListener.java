/*
 * Callbacks through which the advert layer reports that an advert has closed or is showing.
 */
package com.telvelix.backoff;

public interface AdsListener {
	public void closedAdvert();
	public void isShowingAdvert(boolean isShowingAdvert);
}
