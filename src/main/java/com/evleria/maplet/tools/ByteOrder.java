/*
 * Two byte orders, little-endian and big-endian, as a standalone enum.
 */
package com.evleria.maplet.tools;

public enum ByteOrder {
	LITTLE_ENDIAN, BIG_ENDIAN
}
