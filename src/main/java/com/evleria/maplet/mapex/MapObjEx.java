package com.evleria.maplet.mapex;

import com.evleria.maplet.MapEnvelope;

/**
 * Contract for map objects that report their bounding envelope.
 */
public interface MapObjEx {
	public MapEnvelope getEnvelope();
}
