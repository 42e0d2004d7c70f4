/*
 * Receives a location string; RalbetroLocation passes flag 0 for cell lookups, 1 for GPS.
 */
package com.ralbetro.location;

public interface LocationCallBack {
	public void handleLocation(String loc,int flag);
}
