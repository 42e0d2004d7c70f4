/*
 * Tests MapProjection conversions between map units and screen pixels, with and without rotation,
 * and gisencoder's conversion from GPS to map units.
 */
package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.evleria.gisencoder.gisencoder;
import com.evleria.maplet.mapex.MapProjection;
import com.evleria.maplet.mapex.MapRotator;
import com.evleria.maplet.mapex.MapZoomer;
import com.evleria.maplet.mapex.ScrCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoordinateConversionTest {

	private static final int LON = 419040000, LAT = 143640000;

	// 480x800 view centred on (LON, LAT) at zoom 16: one pixel is 80 units of lon and 64 of lat
	private MapProjection projection(int angle) {
		MapWindow win = new MapWindow();
		win.m_iWindowWidth = 480;
		win.m_iWindowHeight = 800;
		// The focus is at the window centre, so the centre coordinate maps to pixel (240, 400).
		win.m_iFocusX = 240;
		win.m_iFocusY = 400;
		// without a zoomconf file the built-in table is used, where index 3 is 16
		MapZoomer zoomer = new MapZoomer("/nonexistent/", new int[4], 3);
		return new MapProjection(win, new MapCoordinate(LON, LAT), new MapRotator(angle != 0, angle), zoomer);
	}

	@Test
	public void pixelsAndMapCoordinatesConvertBothWays() {
		MapProjection p = projection(0);
		// 8000 longitude units is 100 pixels right, giving x 340. 3200 latitude units lower is 50
		// pixels down, giving y 450, because y grows as latitude falls.
		ScrCoordinate scr = p.toPixels(LON + 80 * 100, LAT - 64 * 50);
		assertEquals(340, scr.x);
		assertEquals(450, scr.y);
		MapCoordinate back = p.fromPixels(340, 450);
		assertEquals(LON + 80 * 100, back.x);
		assertEquals(LAT - 64 * 50, back.y);
	}

	@Test
	public void aRotatedMapConvertsBackToTheSamePlace() {
		MapProjection p = projection(30);
		ScrCoordinate scr = p.toPixels(LON + 80 * 100, LAT - 64 * 50);
		MapCoordinate back = p.fromPixels(scr.x, scr.y);
		// the fixed-point rotation may lose a pixel or two
		assertEquals(LON + 80 * 100, back.x, 80 * 3);
		// The int arguments widen to the double overload, so each delta is three pixels expressed
		// in map units.
		assertEquals(LAT - 64 * 50, back.y, 64 * 3);
	}

	@Test
	public void gpsPositionsInChinaAreOffsetOthersOnlyScaled() {
		// Outside China a position is only multiplied by 3.6E06 and truncated. The location helper
		// takes longitude first.
		MapCoordinate paris = new gisencoder().GetGPSRes(location(2.35, 48.85), null);
		assertEquals((int) (2.35 * 3.6E06), paris.x);
		assertEquals((int) (48.85 * 3.6E06), paris.y);

		MapCoordinate beijing = new gisencoder().GetGPSRes(location(116.397, 39.909), null);
		// in Beijing the map lies some hundred metres east and north of GPS
		double dlon = beijing.x / 3.6E06 - 116.397, dlat = beijing.y / 3.6E06 - 39.909;
		assertTrue(dlon > 0.004 && dlon < 0.008);
		assertTrue(dlat > 0.0005 && dlat < 0.003);
	}

	private Location location(double lon, double lat) {
		Location l = new Location("gps");
		l.setLongitude(lon);
		l.setLatitude(lat);
		return l;
	}
}
